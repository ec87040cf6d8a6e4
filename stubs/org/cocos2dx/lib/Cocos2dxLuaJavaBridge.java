/*
 * Stand-in for cocos2d-x's Lua bridge (an engine, not rebuilt here). No Lua runs here: each call is
 * logged and kept in calls, in order, so that a run can read which Lua function got which string.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static final List<String> calls = new ArrayList<String>();

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        keep("callLuaFunctionWithString(" + luaFunctionId + ", " + value + ")");
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        keep("releaseLuaFunction(" + luaFunctionId + ")");
    }

    private static void keep(String call) {
        Log.i(TAG, call);
        calls.add(call);
    }
}
