/*
 * Starts the game activity, then gives WeixinInterface this activity and a newly created WeChat
 * API.
 */
package com.callevik.zhsh;

import android.os.Bundle;

import com.callevik.lib.weixin.WeixinInterface;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first, so Cocos2dxActivity records this activity as its context before init.
        super.onCreate(savedInstanceState);
        // On the UI thread, before Lua calls WeixinInterface.
        WeixinInterface.init(this, WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID"));
    }
}
