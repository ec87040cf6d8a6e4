/*
 * Checks LuaBridgeTool's name-to-id map: a name reads -1 until registered, keeps its id until
 * released, and releasing one name leaves another untouched.
 */
package com.callevik.lib.luabridgetool;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LuaBridgeToolTest {
    @Test
    public void registeredHandlerIsFoundUntilReleased() {
        // Nothing is registered under this name yet, so the first read gives the -1 default.
        assertEquals(-1, LuaBridgeTool.getScriptHandlerByName("weixinPayFinishBuy"));
        LuaBridgeTool.registerScriptHandler("weixinPayFinishBuy", 7);
        LuaBridgeTool.registerScriptHandler("wechatShareCallBack", 8);
        assertEquals(7, LuaBridgeTool.getScriptHandlerByName("weixinPayFinishBuy"));
        LuaBridgeTool.releaseScriptHandler("weixinPayFinishBuy");
        assertEquals(-1, LuaBridgeTool.getScriptHandlerByName("weixinPayFinishBuy"));
        assertEquals(8, LuaBridgeTool.getScriptHandlerByName("wechatShareCallBack"));
    }
}
