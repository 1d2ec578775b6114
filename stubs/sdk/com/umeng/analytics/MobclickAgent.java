// Stand-in for the Umeng analytics SDK's online config: the online parameters are read from the
// SharedPreferences named umeng_online_config.
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MobclickAgent {

    private static final String PREFS_NAME = "umeng_online_config";
    private static volatile UmengOnlineConfigureListener onlineConfigureListener = null;

    private MobclickAgent() {
    }

    /**
     * Returns the online parameter stored under key, or "" when there is none.
     */
    public static String getConfigParams(Context context, String key) {
        Object value = readParams(context).get(key);
        if (value == null) {
            return "";
        }
        return String.valueOf(value);
    }

    /**
     * The listener replaces any earlier one. Passing null removes it.
     */
    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
        onlineConfigureListener = listener;
    }

    /**
     * Hands all stored parameters, as key -> string value, to the listener before returning.
     * Nothing happens when no listener is set.
     */
    public static void updateOnlineConfig(Context context) {
        UmengOnlineConfigureListener listener = onlineConfigureListener;
        if (listener == null) {
            return;
        }
        JSONObject data = new JSONObject();
        for (Map.Entry<String, ?> entry : readParams(context).entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                continue;
            }
            try {
                data.put(entry.getKey(), String.valueOf(entry.getValue()));
            } catch (JSONException e) {
                // Only a null key is refused, and those are skipped above.
            }
        }
        listener.onDataReceived(data);
    }

    private static Map<String, ?> readParams(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return prefs.getAll();
    }
}
