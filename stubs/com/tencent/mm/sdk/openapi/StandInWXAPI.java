/*
 * Stand-in for the IWXAPI that WeChat's old SDK creates. There is no WeChat app here: sendReq keeps each
 * request so that a run can read it, and handleIntent rebuilds an answer only from the extras of the
 * intent that a run starts a wxapi activity with. Nothing here pays or signs in by itself.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

public class StandInWXAPI implements IWXAPI {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** Extras of an answer intent: its type (a ConstantsAPI command), errCode, errStr and the auth code. */
    public static final String EXTRA_TYPE = "wxapi_resp_type";
    public static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    public static final String EXTRA_ERR_STR = "wxapi_resp_errstr";
    public static final String EXTRA_CODE = "wxapi_resp_code";

    public final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
    private final Context context;

    StandInWXAPI(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        sentRequests.add(req);
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return isWXAppInstalled();
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || !extras.containsKey(EXTRA_TYPE)) {
            return false;
        }
        final int type = extras.getInt(EXTRA_TYPE);
        BaseResp resp;
        if (type == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp authResp = new SendAuth.Resp();
            authResp.code = extras.getString(EXTRA_CODE);
            resp = authResp;
        } else {
            resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
        }
        resp.errCode = extras.getInt(EXTRA_ERR_CODE);
        resp.errStr = extras.getString(EXTRA_ERR_STR);
        handler.onResp(resp);
        return true;
    }
}
