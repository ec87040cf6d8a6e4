/*
 * Builds and sends WeChat SDK requests through one IWXAPI: payment, login authorisation, image
 * shares and web-link shares. WeixinHandler calls these methods one per message, so they run on
 * its thread. Each request method calls registerApp before it builds its request. Image shares
 * read a saved PNG from the app's files directory, scale it and attach a thumbnail. If WeChat is
 * not installed, login reports back to Lua on the Cocos2d-x GL thread through a named script
 * handler.
 */
package com.callevik.lib.weixin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.callevik.lib.luabridgetool.LuaBridgeTool;
import com.callevik.zhsh.R;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.io.FileNotFoundException;

import net.sourceforge.simcpux.Util;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONObject;

public class WeixinSnsProcessor {
	private static final String TAG = "WeixinSnsProcessor";
	IWXAPI msgApi = null;
	Activity activity = null;
	/**
	 * Edge length, in pixels, of the square thumbnail attached to image shares.
	 */
	private static final int THUMB_SIZE = 90;
	private WeixinHandler mWeixinHandler;
	
	public WeixinSnsProcessor(Activity activity, IWXAPI msgApi) {
		this.activity = activity;
		this.msgApi = msgApi;
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
	}
	
	public void sendPayReq(String orderInfo, String sign) {
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		PayReq req = new PayReq();
		try {
			// Wraps the input so a single JSON object can be read as element 0. For example,
			// {"noncestr":"n",...} becomes {"orderinfo":[{"noncestr":"n",...}]}. Bad JSON or a
			// missing key jumps to the catch, and no request is sent.
			orderInfo = "{\"orderinfo\":["+orderInfo+"]}";
			JSONArray ja = new JSONObject(orderInfo).getJSONArray("orderinfo");
			String noncestr = ja.getJSONObject(0).getString("noncestr");
			String packageValue = ja.getJSONObject(0).getString("package");
			String prepayid = ja.getJSONObject(0).getString("prepayid");
			String timestamp = ja.getJSONObject(0).getString("timestamp");
			req.appId = "YOUR_WECHAT_APP_ID";
			req.partnerId = "YOUR_WECHAT_PARTNER_ID";   //商户号
			req.prepayId = prepayid;      // 预支付交易会话ID 
			req.packageValue = packageValue;
			req.nonceStr = noncestr;
			req.timeStamp = timestamp;   // 时间戳
			// The signature comes from the caller unchanged; it is not computed or checked here.
			req.sign = sign;    //签名
			msgApi.sendReq(req);
		} catch (Exception e) {
			Log.e(TAG, "sendPayReq: no request sent", e);
		}
	}

	public void setHandler(WeixinHandler weixinHandler) {
		mWeixinHandler = weixinHandler;
	}

	public void authenticate(String appId) {
		Log.i(TAG, "authenticate appId"+appId);
		// Without WeChat installed, no login request is made; Lua is told instead.
		if (!msgApi.isWXAppInstalled()) {
			Log.i(TAG, "WXAppNoInstalled");
			((Cocos2dxActivity) (Cocos2dxActivity.getContext())).runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// -1 means no Lua function is registered under that name. After one call the
					// function and its handler are released, so each registration fires at most
					// once.
					int functionId = LuaBridgeTool.getScriptHandlerByName("WXAppNoInstalled");
					if (functionId != -1) {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(functionId, "");
						Cocos2dxLuaJavaBridge.releaseLuaFunction(functionId);
						LuaBridgeTool.releaseScriptHandler("WXAppNoInstalled");
					}
				}
			});
		} else {
			msgApi.isWXAppSupportAPI();
			msgApi.registerApp("YOUR_WECHAT_APP_ID");
			final SendAuth.Req req = new SendAuth.Req();
			// Asks for these permission scopes; state is sent as a fixed string with the request.
			req.scope = "snsapi_message,snsapi_userinfo,snsapi_friend,snsapi_contact";
			req.state = "Zhshgame";
			msgApi.sendReq(req);
		}
	}

	public void WXShare() throws FileNotFoundException {
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

		// The image must already exist as gameoverview.png in internal storage. If it is missing,
		// a toast shows the full path and nothing is sent.
		String path = activity.getFilesDir().getAbsolutePath();
		path += "/gameoverview.png";
		
		File destFile = new File(path);
        if (!destFile.exists()) {
        	String resultTip = activity.getString(R.string.send_img_file_not_exist);
            Toast.makeText(activity,
            		resultTip + " path = "+ path, Toast.LENGTH_LONG).show();
            return;
        }
        Bitmap bmp_origin = BitmapFactory.decodeFile(path);
        // Scaled to exactly 1334x750 whatever the source's aspect ratio, so other shapes are
        // stretched.
        Bitmap  bmp_compressed = Bitmap.createScaledBitmap(bmp_origin,1334,750,true);
    	WXImageObject imgObj = new WXImageObject(bmp_compressed);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// The thumbnail is taken from the scaled image and squashed to 90x90.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp_compressed, THUMB_SIZE, THUMB_SIZE, true);
        
        // Used only for the log line. At 4 bytes per pixel, 90*4*90 = 32400 bytes, printed as 31
        // after integer division by 1024.
        int size = thumbBmp.getRowBytes() * thumbBmp.getHeight(); //byteCount in 12+

        System.out.println("缩略图大小为： " + size / 1024);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// The timeline scene is the only difference from wechatSessionShare.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		msgApi.sendReq(req);
	}
	/**
	 * Same steps as WXShare, but the image is sent to a chat session.
	 */
	public void wechatSessionShare() throws FileNotFoundException {
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

		String path = activity.getFilesDir().getAbsolutePath();
		path += "/gameoverview.png";
		
		File destFile = new File(path);
        if (!destFile.exists()) {
        	String resultTip = activity.getString(R.string.send_img_file_not_exist);
            Toast.makeText(activity,
            		resultTip + " path = "+ path, Toast.LENGTH_LONG).show();
            return;
        }
        Bitmap bmp_origin = BitmapFactory.decodeFile(path);
        Bitmap  bmp_compressed = Bitmap.createScaledBitmap(bmp_origin,1334,750,true);
        WXImageObject imgObj = new WXImageObject(bmp_compressed);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp_compressed, THUMB_SIZE, THUMB_SIZE, true);
        
        int size = thumbBmp.getRowBytes() * thumbBmp.getHeight(); //byteCount in 12+

        System.out.println("缩略图大小为： " + size / 1024);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		msgApi.sendReq(req);
	}
	
	private String buildTransaction(final String type) {
		// Makes a tag from the type plus the current milliseconds. At 1234 ms, "img" gives
		// "img1234" and null gives "1234".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	public void doDatingPlayShare(String inviteStr) {
		// A null or empty invite returns without registering or sending.
		if (inviteStr == null || inviteStr.length() == 0) {
			return;
		}
		
		// Every invite points at this same fixed page; only the title changes.
		String url = "http://a.app.qq.com/o/simple.jsp?pkgname=com.callevik.doudizhu&from=singlemessage&isappinstalled=1";
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = inviteStr;
		msg.description = "点击进入宁波游戏大厅，打开好友约战加入游戏房间。";
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		msgApi.sendReq(req);
	}

	public void doWechatShare(String title, String type, String description, String url) {

		// Only the title is checked; description and url are passed on as given.
		if (title == null || title.length() == 0) {
			return;
		}
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);

		msg.title = title;
		msg.description = description;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// "2" selects the timeline and "1" a chat session. Any other value leaves the scene
		// unassigned here.
		if (type.equals("2")) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else if (type.equals("1")) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		msgApi.sendReq(req);
	}

}
