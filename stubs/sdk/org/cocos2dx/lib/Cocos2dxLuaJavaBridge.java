// Stand-in for the Cocos2d-x engine's Lua bridge: the Lua side belongs to the engine, so a call
// is only logged.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    private static final String TAG = "Cocos2dxLuaJavaBridge";

    /**
     * Logs the call as name(value), for example on_inAppPurchases(1), and returns 0.
     */
    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, luaFunctionName + "(" + value + ")");
        return 0;
    }
}
