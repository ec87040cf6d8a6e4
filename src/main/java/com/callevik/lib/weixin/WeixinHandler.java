/*
 * Runs WeChat actions on the thread that owns this handler's looper by turning numbered messages
 * into calls on one WeixinSnsProcessor. WeixinInterface builds each message, with its string
 * arguments in a Bundle, and this class reads them back by the same keys. The processor is created
 * once here and kept for every later message.
 */
package com.callevik.lib.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.FileNotFoundException;

public class WeixinHandler extends Handler {
	
	Activity activity = null;
	
	WeixinSnsProcessor weixinSnsProcessor = null;
	
	/**
	 * Building the processor registers the app with msgApi once, before any message can reach
	 * handleMessage.
	 */
	public WeixinHandler(Activity activity, IWXAPI msgApi) {
		this.activity = activity;
		weixinSnsProcessor = new WeixinSnsProcessor(activity, msgApi);
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Each code matches a sender in WeixinInterface: 0 pay, 1 timeline image share, 2 login, 3
		// session image share, 4 invite link, 5 webpage share.
		switch (msg.what) {
		case 0: {
			Bundle data = msg.getData();
			String orderInfo = data.getString("order");
			String sign = data.getString("sign");
			weixinSnsProcessor.sendPayReq(orderInfo, sign);
			break;
		}
		
		case 1: {
			// A failed share is only printed, so the message loop keeps running.
			try {
				weixinSnsProcessor.WXShare();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
		
		case 2: {
			Bundle data = msg.getData();
			String appId = data.getString("appId");
			weixinSnsProcessor.authenticate(appId);
			// The handler is passed to the processor only after the login request has gone out.
			weixinSnsProcessor.setHandler(this);
			break;
		}
		
		case 3: {
			try {
				weixinSnsProcessor.wechatSessionShare();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			break;
		}
		
		case 4: {
			Bundle data = msg.getData();
			String inviteStr = data.getString("inviteStr");
			weixinSnsProcessor.doDatingPlayShare(inviteStr);
			break;
		}
		
		case 5: {
			Bundle data = msg.getData();
			String title = data.getString("title");
			String type = data.getString("type");
			String description = data.getString("description");
			String url = data.getString("url");
			weixinSnsProcessor.doWechatShare(title, type, description, url);
			break;
		}
			
		// Unknown codes are dropped without any effect.
		default:
			break;
		}
	}
}
