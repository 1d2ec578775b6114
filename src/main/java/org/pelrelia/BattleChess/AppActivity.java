/*
 * Starts the game screen: it hands this activity to the UnitedPlatFormHelper singleton, makes one
 * UCAgent both the helper's JNI-call and pay-data listener, then initialises the UC SDK and calls
 * the helper's initupdate, in that order.
 */
package org.pelrelia.BattleChess;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 游戏的Activity：接入平台和UC SDK，其余由Lua脚本调用
 */
public class AppActivity extends Activity {
	private static final String TAG = "AppActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UnitedPlatFormHelper helper = UnitedPlatFormHelper.getInstance();
		helper.initContext(this);

		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Only the init-finished message is acted on, by logging its object; returning
				// true marks every message handled.
				if (msg.what == UCAgent.INIT_FINISH) {
					Log.i(TAG, String.valueOf(msg.obj));
				}
				return true;
			}
		});
		UCAgent agent = UCAgent.getInstance(this, handler);
		helper.setJniCallListener(agent);
		helper.setPayDataListener(agent);
		UCAgent.initUCSDK(this, handler);
		helper.initupdate();
	}
}
