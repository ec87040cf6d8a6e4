package com.callevik.lib.luabridgetool;

import java.util.HashMap;

/**
 * Keeps the Lua function ids that Lua registers under a name, so that Java can call back the handler
 * named for each answer (e.g. "getWeiXinJAVALoginCode") until it is released.
 */
public class LuaBridgeTool {
    private static final HashMap<String, Integer> scriptHandlers = new HashMap<String, Integer>();

    // Lua 注册回调
    public static void registerScriptHandler(String name, int functionId) {
        scriptHandlers.put(name, functionId);
    }

    /** The id registered under name, or -1 when there is none. */
    public static int getScriptHandlerByName(String name) {
        Integer functionId = scriptHandlers.get(name);
        return functionId == null ? -1 : functionId;
    }

    public static void releaseScriptHandler(String name) {
        scriptHandlers.remove(name);
    }
}
