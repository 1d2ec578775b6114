/*
 * Parses a channel's online parameters, a JSON object, into the version code, name and url that
 * VersionUpgradeHelper compares and opens.
 */
package org.pelrelia.BattleChess;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道的在线参数：{"versionCode", "versionName", "url"}
 */
public class OnlineParam {
	int versionCode;
	String versionName;
	String url;

	/**
	 * Returns null for empty or unreadable text.
	 */
	public static OnlineParam parseFromData(String data) {
		if (TextUtils.isEmpty(data)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(data);
			OnlineParam param = new OnlineParam();
			// A missing or non-numeric versionCode makes getInt throw, so null is returned; the
			// optString reads give "" when absent.
			param.versionCode = json.getInt("versionCode");
			param.versionName = json.optString("versionName");
			param.url = json.optString("url");
			return param;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
