// Stand-in for the Umeng analytics SDK's online config listener: told when the online parameters
// have been refreshed.
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {

    void onDataReceived(JSONObject data);
}
