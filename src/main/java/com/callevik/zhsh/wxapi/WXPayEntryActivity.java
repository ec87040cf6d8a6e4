/*
 * Receives WeChat payment results and, on success only, tells Lua that the purchase is complete.
 * As in the login entry, the SDK object built in onCreate routes each incoming intent, the first
 * one or a new one, to onResp. Failures and cancels are only logged.
 */
package com.callevik.zhsh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.callevik.lib.luabridgetool.LuaBridgeTool;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "zhsh.WXPayEntryActivity";
    
    private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(this.getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Keeps getIntent pointing at the latest intent before the SDK parses it.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only payment responses are handled; for any other type the activity is not finished
		// here.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
						
			// Only ERR_OK notifies Lua; error, cancel and all other codes are logged without any
			// callback.
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				finishBuy();
			} else if (resp.errCode == BaseResp.ErrCode.ERR_COMM) {// 错误

				Log.i("weixinPay", "pay error");
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) { // 用户取消，无需处理。

				Log.i("weixinPay", "pay cancel");
			} else {
				// 除此之外还有unknown
				Log.i("weixinPay", "pay unKnown error");
			}
			// Every payment response closes the activity, whatever its code.
			finish();
		}
	}
	
	/**
	 * Static, so it needs no instance. It posts to the GL thread, calls the Lua function
	 * registered as weixinPayFinishBuy with an empty string, then releases it, so Lua must
	 * register it again for each purchase. Requires the current context to be a Cocos2dxActivity.
	 */
	public static void finishBuy() {
        final Cocos2dxActivity appActivity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
        appActivity.runOnGLThread(new Runnable() {
            @Override
            public void run()
            {
            	int nHandler = LuaBridgeTool.getScriptHandlerByName("weixinPayFinishBuy");
            	if (-1 != nHandler)
            	{
            		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(nHandler, "");
            		Cocos2dxLuaJavaBridge.releaseLuaFunction(nHandler);
            		LuaBridgeTool.releaseScriptHandler("weixinPayFinishBuy");
            	}
            }
        });
	}
}
