/*
 * Receives the results that the WeChat SDK sends back to the app, both for message sharing and for
 * login authorization, and passes them on to Lua scripts. The SDK object is created in onCreate
 * and reused in onNewIntent, and each time it is handed the current intent through handleIntent,
 * which calls back onResp on this activity. onResp builds a small JSON string and posts a Runnable
 * to the Cocos2d-x GL thread. There, a Lua handler registered under a fixed name is looked up,
 * called once and released. Every path through onResp ends by finishing the activity.
 */
package com.callevik.zhsh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.callevik.lib.luabridgetool.LuaBridgeTool;
import com.callevik.zhsh.R;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Formatter;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private static final String TAG = "WXEntryActivity";

    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
    	// The SDK object is kept in a field because onNewIntent reuses it; handleIntent dispatches
    	// to onReq or onResp with this activity as the handler.
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        
        api.handleIntent(this.getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// setIntent keeps getIntent in step with the newest intent, since a running instance can
		// be reused rather than recreated.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	/**
	 * Requests that start in WeChat are ignored; only responses are acted on.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

    @Override
    public void onResp(BaseResp resp) {

        Log.d(TAG, "WXEntryActivityonResp, errCode = " + resp.errCode);
        // Share responses notify Lua here, apart from the switch below, so a share result also
        // goes through the errCode switch afterwards.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
        
            String strErrorStr = "";
            if (resp.errStr != null) {
                strErrorStr = resp.errStr;
            }
            
            // Example: errCode -2 with a null errStr gives {"errorCode":"-2","errorStr":""}.
            final String args = "{\"errorCode\":\"" + resp.errCode + "\","
            + "\"errorStr\":\"" + strErrorStr + "\"}";
            
            // Assumes the current Cocos2d-x context is a Cocos2dxActivity; the cast throws
            // otherwise.
            final Cocos2dxActivity appActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run()
                {
                	// A result of -1 means no Lua function is registered under this name, and
                	// nothing is called; after one call the function and its name are released, so
                	// Lua must register again before the next response.
                	int nHandler = LuaBridgeTool.getScriptHandlerByName("wechatShareCallBack");
                	if (-1 != nHandler)
                	{
                		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nHandler, args);
                		Cocos2dxLuaJavaBridge.releaseLuaFunction(nHandler);
                		LuaBridgeTool.releaseScriptHandler("wechatShareCallBack");
                	}
                }
            });
        }
        
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_AUTH_DENIED://授权失败
        {
            final Formatter deniedFmt = new Formatter();
            // The literal "code" is the value here, so the denied case sends {"code":"code"} to
            // the same handler that receives a real code on success.
            deniedFmt.format("{\"code\":\"%s\"}", "code");
            final String deniedArgs = deniedFmt.toString();
            deniedFmt.close();

            final Cocos2dxActivity appActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
            appActivity.runOnGLThread(new Runnable() {
                @Override
                public void run()
                {
                	int nHandler = LuaBridgeTool.getScriptHandlerByName("getWeiXinJAVALoginCode");
                	if (-1 != nHandler)
                	{
                		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nHandler, deniedArgs);
                		Cocos2dxLuaJavaBridge.releaseLuaFunction(nHandler);
                		LuaBridgeTool.releaseScriptHandler("getWeiXinJAVALoginCode");
                	}
                }
            });
            finish();
            break;
        }
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            finish();
            break;
        case BaseResp.ErrCode.ERR_OK:
        	
        	// A successful share only shows a toast; break leaves the switch, and the finish call
        	// after it closes the activity.
        	if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
        		Toast.makeText(this, R.string.errcode_success, Toast.LENGTH_SHORT).show();
        		break;
            } else {
        		Log.d(TAG, "WXEntryActivityonResp, Code = "); 
        		//授权成功
        		SendAuth.Resp auth_resp = (SendAuth.Resp)resp;
        		String code = auth_resp.code;
        		
        	    final Formatter fmt = new Formatter();
    	        // Example: a code value abc yields {"code":"abc"}.
    	        fmt.format("{\"code\":\"%s\"}", code);
                final String args = fmt.toString();
                fmt.close();
        		
                final Cocos2dxActivity appActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
                appActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run()
                    {
                    	int nHandler = LuaBridgeTool.getScriptHandlerByName("getWeiXinJAVALoginCode");
                    	if (-1 != nHandler)
                    	{
                    		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nHandler, args);
                    		Cocos2dxLuaJavaBridge.releaseLuaFunction(nHandler);
                    		LuaBridgeTool.releaseScriptHandler("getWeiXinJAVALoginCode");
                    	}
                    }
                });
        		
                Toast.makeText(this, R.string.wxlogin_success, Toast.LENGTH_SHORT).show();
                finish();
        	}
            break;
        default:
        	
        }
        // Reached by every case, including the default and the cases that already called finish,
        // so the activity does not stay open after a response.
        finish();
    }
  
}
