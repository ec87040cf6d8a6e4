/*
 * Gives the rest of the program static entry points that start WeChat pay, login and share
 * actions. init must run first: it stores the activity and creates the shared WeixinHandler, and
 * every other method posts to that handler. Without init, weixinHandler is null and sendMessage
 * throws. Each method returns at once, and the real work runs later on the handler's thread. The
 * Bundle keys written here must match the keys WeixinHandler reads for the same code.
 */
package com.callevik.lib.weixin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class WeixinInterface {
    private static final String TAG = "WeixinInterface";

    /**
     * These fields are shared by all callers, and a second init call replaces them for every later
     * request.
     */
    static WeixinHandler weixinHandler = null;
    static Activity mActivity = null;

    public static void init(Activity activity, IWXAPI msgApi){
        mActivity = activity;
        weixinHandler = new WeixinHandler(mActivity, msgApi);
    }

    /**
     * Code 0 sends the raw order text and signature; WeixinSnsProcessor.sendPayReq parses the
     * order text later.
     */
    public static void doWeixinPay(String orderinfo, String sign){
        Message message = new Message();
        message.what = 0;
        Bundle data = new Bundle();
        data.putString("order", orderinfo);
        data.putString("sign", sign);
        message.setData(data);
        weixinHandler.sendMessage(message);
    }

    // 微信授权登录
    public static void doWeixinLogin(String appID, String redirect_Url) {
        // redirect_Url is only logged here; just the appId goes into the message.
        Log.i(TAG, appID + redirect_Url);

        Message message = new Message();
        message.what = 2;
        Bundle data = new Bundle();
        data.putString("appId", appID);
        message.setData(data);
        weixinHandler.sendMessage(message);
    }

    // 微信朋友圈分享
    public static void doWechatTimelineShare() {
        // No Bundle is attached; the processor shares the stored game overview image instead.
        Message message = new Message();
        message.what = 1;
        weixinHandler.sendMessage(message);
    }

    // 微信会话分享
    public static void doWechatSessionShare() {
        // Code 3 shares the same image file as code 1, but in a chat session.
        Message message = new Message();
        message.what = 3;
        weixinHandler.sendMessage(message);
    }

    //微信对战分享
    public static void doChallengeShareByWechat(String inviteStr) {
        // The invite text becomes the link title. If it is null or empty, the processor sends
        // nothing.
        Log.i(TAG, inviteStr);
        Message message = new Message();
        message.what = 4;
        Bundle data = new Bundle();
        data.putString("inviteStr", inviteStr);
        message.setData(data);
        weixinHandler.sendMessage(message);
    }

    // 微信分享 type : 2朋友圈 1会话
    public static void doWechatShare(String title, String type, 
    		String description, String url) {
        Log.i(TAG, title+description+url);
        Message message = new Message();
        // type is passed through as text; any value other than "1" or "2" leaves the share scene
        // unset in the processor.
        message.what = 5;
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("type", type);
        data.putString("description", description);
        data.putString("url", url);
        message.setData(data);
        weixinHandler.sendMessage(message);
    }
}
