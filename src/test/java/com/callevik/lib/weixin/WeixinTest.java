/*
 * Drives WeixinInterface the way Lua does, feeds WeChat answers to the wxapi entry activities, and
 * checks what went out on each side. Outgoing requests are read from the sentRequests list of the
 * StandInWXAPI that AppActivity's onCreate hands to WeixinInterface. Lua callbacks are read from
 * the static Cocos2dxLuaJavaBridge.calls log, which @Before empties. Handler ids are registered
 * through LuaBridgeTool before an answer arrives, and luaGot spells out the call-then-release pair
 * that each callback should leave.
 */
package com.callevik.lib.weixin;

import static com.tencent.mm.sdk.constants.ConstantsAPI.COMMAND_PAY_BY_WX;
import static com.tencent.mm.sdk.constants.ConstantsAPI.COMMAND_SENDAUTH;
import static com.tencent.mm.sdk.constants.ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
import static com.tencent.mm.sdk.modelbase.BaseResp.ErrCode.ERR_AUTH_DENIED;
import static com.tencent.mm.sdk.modelbase.BaseResp.ErrCode.ERR_COMM;
import static com.tencent.mm.sdk.modelbase.BaseResp.ErrCode.ERR_OK;
import static com.tencent.mm.sdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.callevik.lib.luabridgetool.LuaBridgeTool;
import com.callevik.zhsh.AppActivity;
import com.callevik.zhsh.R;
import com.callevik.zhsh.wxapi.WXEntryActivity;
import com.callevik.zhsh.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.StandInWXAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Lua's calls into WeixinInterface and WeChat's answers, run through the started AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class WeixinTest {
    private AppActivity activity;
    private List<BaseReq> sent;

    @Before
    public void startApp() {
        // calls is static and outlives each test's activity, so it is emptied before a new
        // activity starts.
        Cocos2dxLuaJavaBridge.calls.clear();
        // setup runs onCreate, which is where WeixinInterface.init receives this activity.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Read after setup, once init has been given this run's api.
        sent = ((StandInWXAPI) WeixinInterface.weixinHandler.weixinSnsProcessor.msgApi).sentRequests;
    }

    // ---- start

    @Test
    public void launcherIsAppActivityAndInitsWeixinInterface() {
        // Resolves the app's launcher entry, which must be AppActivity for init to run at start.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage("com.callevik.zhsh");
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        // getContext is only set in Cocos2dxActivity.onCreate, so this proves super.onCreate ran.
        assertSame(activity, Cocos2dxActivity.getContext());
        assertSame(activity, WeixinInterface.weixinHandler.weixinSnsProcessor.activity);
    }

    // ---- Lua calls WeixinInterface

    @Test
    public void payOrderBecomesPayReq() {
        // The JSON keys noncestr, package, prepayid and timestamp map to nonceStr, packageValue,
        // prepayId and timeStamp; the second argument becomes sign.
        WeixinInterface.doWeixinPay(
                "{\"noncestr\":\"n1\",\"package\":\"Sign=WXPay\",\"prepayid\":\"wx42\",\"timestamp\":\"1700\"}", "s1");
        PayReq req = (PayReq) onlySent();
        assertEquals(asList("n1", "Sign=WXPay", "wx42", "1700", "s1"),
                asList(req.nonceStr, req.packageValue, req.prepayId, req.timeStamp, req.sign));
    }

    @Test
    public void payOrderMissingAFieldSendsNothing() {
        // The same order without timestamp: one missing field is enough for no PayReq to be sent.
        WeixinInterface.doWeixinPay("{\"noncestr\":\"n1\",\"package\":\"Sign=WXPay\",\"prepayid\":\"wx42\"}", "s1");
        assertNothingSent();
    }

    @Test
    public void loginWithWeChatInstalledSendsAuthReq() {
        // With com.tencent.mm installed, StandInWXAPI.isWXAppInstalled finds the package and
        // returns true.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        // Registered only to show it is left alone when WeChat is installed, as the empty calls
        // list confirms.
        LuaBridgeTool.registerScriptHandler("WXAppNoInstalled", 3);
        WeixinInterface.doWeixinLogin("appid", "http://example.com/");
        SendAuth.Req req = (SendAuth.Req) onlySent();
        assertEquals("snsapi_message,snsapi_userinfo,snsapi_friend,snsapi_contact", req.scope);
        assertEquals("Zhshgame", req.state);
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
    }

    @Test
    public void loginWithoutWeChatCallsWXAppNoInstalledOnce() {
        // No com.tencent.mm package is installed here, so WeChat counts as absent.
        LuaBridgeTool.registerScriptHandler("WXAppNoInstalled", 3);
        WeixinInterface.doWeixinLogin("appid", "http://example.com/");
        // The second call must not reach Lua again: luaGot expects one call with an empty string
        // and one release, both for id 3.
        WeixinInterface.doWeixinLogin("appid", "http://example.com/");
        assertNothingSent();
        assertEquals(luaGot(3, ""), Cocos2dxLuaJavaBridge.calls);
    }

    @Test
    public void timelineShareSendsScaledImage() throws Exception {
        // Puts a 200x100 PNG at the same path that the missing-file toast names.
        writeGameOverview();
        WeixinInterface.doWechatTimelineShare();
        assertImageShared(SendMessageToWX.Req.WXSceneTimeline);
    }

    @Test
    public void sessionShareSendsScaledImage() throws Exception {
        writeGameOverview();
        WeixinInterface.doWechatSessionShare();
        assertImageShared(SendMessageToWX.Req.WXSceneSession);
    }

    @Test
    public void imageShareWithoutFileToastsPathAndSendsNothing() {
        // The toast text is the resource string, then " path = ", then the files directory plus
        // /gameoverview.png.
        String expected = activity.getString(R.string.send_img_file_not_exist)
                + " path = " + activity.getFilesDir().getAbsolutePath() + "/gameoverview.png";
        WeixinInterface.doWechatTimelineShare();
        idle();
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        // Cleared so that the next check reads the session share's toast and not the one left by
        // the timeline share.
        ShadowToast.reset();
        WeixinInterface.doWechatSessionShare();
        assertNothingSent();
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviteShareSendsWebpageToSession() {
        // Only the title comes from the argument; the scene, description and link are fixed, as
        // the asserts below show.
        WeixinInterface.doChallengeShareByWechat("房间 123");
        SendMessageToWX.Req req = (SendMessageToWX.Req) onlySent();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("房间 123", req.message.title);
        assertEquals("点击进入宁波游戏大厅，打开好友约战加入游戏房间。", req.message.description);
        assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.callevik.doudizhu&from=singlemessage&isappinstalled=1",
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void linkShareGoesToTimelineForType2AndSessionForType1() {
        // The type is a string: "2" picks WXSceneTimeline and "1" picks WXSceneSession.
        WeixinInterface.doWechatShare("title", "2", "description", "http://example.com/a");
        SendMessageToWX.Req req = (SendMessageToWX.Req) onlySent();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(asList("title", "description", "http://example.com/a"), asList(req.message.title,
                req.message.description, ((WXWebpageObject) req.message.mediaObject).webpageUrl));
        sent.clear();
        WeixinInterface.doWechatShare("title", "1", "description", "http://example.com/a");
        assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) onlySent()).scene);
    }

    @Test
    public void emptyInviteTextOrLinkTitleSendsNothing() {
        // An empty invite text and an empty link title each send nothing.
        WeixinInterface.doChallengeShareByWechat("");
        WeixinInterface.doWechatShare("", "1", "description", "http://example.com/a");
        assertNothingSent();
    }

    // ---- WeChat's answers start the wxapi activities

    @Test
    public void shareAnswerGoesToLuaWithSuccessToast() {
        LuaBridgeTool.registerScriptHandler("wechatShareCallBack", 5);
        // ERR_OK on COMMAND_SENDMESSAGE_TO_WX with errStr "ok" reaches id 5 as
        // {"errorCode":"0","errorStr":"ok"}, with the code as a string, and then id 5 is released.
        Activity entry = answer(WXEntryActivity.class,
                answerIntent(COMMAND_SENDMESSAGE_TO_WX, ERR_OK).putExtra(StandInWXAPI.EXTRA_ERR_STR, "ok"));
        assertEquals(luaGot(5, "{\"errorCode\":\"0\",\"errorStr\":\"ok\"}"), Cocos2dxLuaJavaBridge.calls);
        assertEquals(activity.getString(R.string.errcode_success), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void loginAnswerSendsCodeToLuaWithSuccessToast() {
        LuaBridgeTool.registerScriptHandler("getWeiXinJAVALoginCode", 6);
        // handleIntent builds a SendAuth.Resp for COMMAND_SENDAUTH and copies EXTRA_CODE into
        // code, so "c0de" arrives at id 6 as {"code":"c0de"}.
        Activity entry = answer(WXEntryActivity.class,
                answerIntent(COMMAND_SENDAUTH, ERR_OK).putExtra(StandInWXAPI.EXTRA_CODE, "c0de"));
        assertEquals(luaGot(6, "{\"code\":\"c0de\"}"), Cocos2dxLuaJavaBridge.calls);
        assertEquals(activity.getString(R.string.wxlogin_success), ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void loginDeniedSendsPlaceholderCodeAndCancelOnlyFinishes() {
        LuaBridgeTool.registerScriptHandler("getWeiXinJAVALoginCode", 6);
        // This intent carries no EXTRA_CODE, yet Lua still gets {"code":"code"} on id 6, and then
        // id 6 is released.
        assertTrue(answer(WXEntryActivity.class, answerIntent(COMMAND_SENDAUTH, ERR_AUTH_DENIED)).isFinishing());
        assertEquals(luaGot(6, "{\"code\":\"code\"}"), Cocos2dxLuaJavaBridge.calls);
        // Id 7 is registered fresh, but ERR_USER_CANCEL leaves calls at the two entries from the
        // denial, so a cancel only finishes the activity.
        LuaBridgeTool.registerScriptHandler("getWeiXinJAVALoginCode", 7);
        assertTrue(answer(WXEntryActivity.class, answerIntent(COMMAND_SENDAUTH, ERR_USER_CANCEL)).isFinishing());
        assertEquals(2, Cocos2dxLuaJavaBridge.calls.size());
    }

    @Test
    public void paySuccessCallsWeixinPayFinishBuyOnce() {
        LuaBridgeTool.registerScriptHandler("weixinPayFinishBuy", 9);
        assertTrue(answer(WXPayEntryActivity.class, answerIntent(COMMAND_PAY_BY_WX, ERR_OK)).isFinishing());
        // A second success adds nothing: calls still holds the single pair for id 9.
        answer(WXPayEntryActivity.class, answerIntent(COMMAND_PAY_BY_WX, ERR_OK));
        assertEquals(luaGot(9, ""), Cocos2dxLuaJavaBridge.calls);
    }

    @Test
    public void payErrorOrCancelFinishesAndCallsNoLua() {
        LuaBridgeTool.registerScriptHandler("weixinPayFinishBuy", 9);
        // ERR_COMM and ERR_USER_CANCEL both finish the entry activity without any Lua call.
        assertTrue(answer(WXPayEntryActivity.class, answerIntent(COMMAND_PAY_BY_WX, ERR_COMM)).isFinishing());
        assertTrue(answer(WXPayEntryActivity.class, answerIntent(COMMAND_PAY_BY_WX, ERR_USER_CANCEL)).isFinishing());
        assertTrue(Cocos2dxLuaJavaBridge.calls.isEmpty());
    }

    /**
     * StandInWXAPI.handleIntent needs EXTRA_TYPE to build an answer; errStr and code stay null
     * unless they are added.
     */
    private static Intent answerIntent(int type, int errCode) {
        return new Intent().putExtra(StandInWXAPI.EXTRA_TYPE, type).putExtra(StandInWXAPI.EXTRA_ERR_CODE, errCode);
    }

    /**
     * setup takes the entry activity through create, start and resume with this intent, so the
     * answer is handled before this returns.
     */
    private static Activity answer(Class<? extends Activity> entry, Intent intent) {
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    /**
     * The two strings Cocos2dxLuaJavaBridge records per callback, the call before the release; for
     * example, luaGot(5, "x") gives "callLuaFunctionWithString(5, x)" and then
     * "releaseLuaFunction(5)".
     */
    private static List<String> luaGot(int functionId, String value) {
        return asList("callLuaFunctionWithString(" + functionId + ", " + value + ")",
                "releaseLuaFunction(" + functionId + ")");
    }

    /**
     * Runs whatever is queued on the main looper, so work posted to the UI thread is done before a
     * check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless exactly one request went out, and returns that request for the caller to cast.
     */
    private BaseReq onlySent() {
        idle();
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    private void assertNothingSent() {
        idle();
        assertTrue(sent.isEmpty());
    }

    private void writeGameOverview() throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "gameoverview.png"))) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * From the 200x100 source, the sent image must decode as 1334x750 and the thumbnail as 90x90,
     * so both are scaled to fixed sizes rather than kept to the source's ratio.
     */
    private void assertImageShared(int scene) {
        SendMessageToWX.Req req = (SendMessageToWX.Req) onlySent();
        assertEquals(scene, req.scene);
        assertSize(1334, 750, ((WXImageObject) req.message.mediaObject).imageData);
        assertSize(90, 90, req.message.thumbData);
    }

    /**
     * Decodes the bytes back into a bitmap and compares width and height as one pair.
     */
    private static void assertSize(int width, int height, byte[] image) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(asList(width, height), asList(bitmap.getWidth(), bitmap.getHeight()));
    }
}
