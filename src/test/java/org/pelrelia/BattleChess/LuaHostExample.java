/*
 * Runs one scripted session of the game and prints it rather than asserting: a local
 * PlatformServer, AppActivity started by GameHost, then each UnitedPlatFormHelper call made as the
 * Lua scripts would, each waited on until its Lua callback, toast or dialog appears. Log lines are
 * echoed for three tags only, toasts as they are counted, and the server is stopped in finally
 * even when a wait times out.
 */
package org.pelrelia.BattleChess;

import static org.pelrelia.BattleChess.GameHost.waitFor;

import android.app.AlertDialog;
import android.provider.Settings;

import cn.syrerel.platform.Platform;
import cn.syrerel.platform.server.PlatformServer;

import java.io.PrintStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The game as its players run it: the platform server's stand-in, AppActivity started, and the
 * Lua scripts' calls on UnitedPlatFormHelper, each waiting for its answer. Every Lua call, toast
 * and UC SDK call is printed as it happens.
 * Run: mvn -B test -Dtest=LuaHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class LuaHostExample {
	/**
	 * How many toasts have been printed, so each wait prints only toasts shown since the previous
	 * print.
	 */
	private int toasts;

	private void step(String name) {
		System.out.println("== " + name);
	}

	/** Runs the game until the condition holds, printing the toasts shown meanwhile. */
	private void until(final Callable<Boolean> condition) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				for (; toasts < ShadowToast.shownToastCount(); toasts++) {
					System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
				}
				return condition.call();
			}
		});
	}

	private void untilLua(final String function, final int count) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				return GameHost.lua(function).size() >= count;
			}
		});
	}

	@Test
	public void run() throws Exception {
		// Only lines under the Lua-call, UC SDK and engine tags reach standard output; every other
		// log line is dropped.
		ShadowLog.stream = new PrintStream(System.out, true) {
			@Override
			public void println(String line) {
				if (line.contains("/Cocos2dxLuaJavaBridge:") || line.contains("/UCGameSDK:")
						|| line.contains("/Cocos2dxEngine:")) {
					super.println(line);
				}
			}
		};
		PlatformServer.start();
		try {
			step("start AppActivity, with the online update settings jidi 1, version 1.1");
			// Written before GameHost.start(), so the parameters are already stored when
			// AppActivity is created.
			GameHost.onlineParams()
					.putString("jidi", "1").putString("version", "1.1")
					.putString("packageUrl", "http://127.0.0.1:18080/download/game-1.1.apk")
					.putString("level30PackageUrl", "http://127.0.0.1:18080/download/level30.zip").commit();
			AppActivity activity = GameHost.start();
			// ANDROID_ID device-001 is set before the first init, which leads to the two saved
			// accounts awaited below.
			Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-001");

			step("initUnitedPlatform: server list, announcement, this device's accounts saved");
			UnitedPlatFormHelper.initUnitedPlatform();
			untilLua("information_announcement", 1);
			until(new Callable<Boolean>() {
				public Boolean call() {
					return Platform.getInstance().getAccountCount() == 2;
				}
			});
			step("initUnitedPlatform again: the saved accounts");
			// The second init is awaited by its second server-list callback.
			UnitedPlatFormHelper.initUnitedPlatform();
			untilLua("on_server_list_finish", 2);

			step("loginWithAccount(1, player101, pwd101)");
			UnitedPlatFormHelper.loginWithAccount("1", "player101", "pwd101");
			untilLua("on_login_united_platform_success", 1);
			step("registerLogin(1, player205, wrong)");
			UnitedPlatFormHelper.registerLogin("1", "player205", "wrong");
			// A wrong password brings no success callback, so the wait is for any toast.
			until(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowToast.shownToastCount() > 0;
				}
			});
			step("loginWithUserID(2, 205)");
			UnitedPlatFormHelper.loginWithUserID("2", "205");
			untilLua("on_login_united_platform_success", 2);

			step("checkActivationCode(VALID-CODE-1) twice, then NO-SUCH-CODE");
			UnitedPlatFormHelper.checkActivationCode("VALID-CODE-1");
			UnitedPlatFormHelper.checkActivationCode("VALID-CODE-1");
			UnitedPlatFormHelper.checkActivationCode("NO-SUCH-CODE");
			// The valid code, its repeat and the unknown code each answer once, three calls in
			// all.
			untilLua("on_checkActivationCodes", 3);

			step("feedback()");
			UnitedPlatFormHelper.getInstance().feedback();
			until(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowDialog.getLatestDialog() != null;
				}
			});
			System.out.println("feedback page shown in a WebView dialog");

			step("checkverion() with the online parameter uc = versionCode 2");
			// With versionCode 2 in the uc parameter, checkverion shows the update dialog awaited
			// next.
			GameHost.onlineParams().putString("uc",
					"{\"versionCode\":2,\"versionName\":\"1.1\",\"url\":\"http://127.0.0.1:18080/download/game-1.1.apk\"}").commit();
			UnitedPlatFormHelper.checkverion();
			until(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowAlertDialog.getLatestAlertDialog() != null;
				}
			});
			AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("update dialog: " + org.robolectric.Shadows.shadowOf(update).getMessage());

			step("initGameVersion()");
			UnitedPlatFormHelper.initGameVersion();
			step("chooseServer(2, 二区 汉界), playerinfo(棋王, 30, 1000, 3, 9001)");
			UnitedPlatFormHelper.chooseServer("2", "二区 汉界");
			UnitedPlatFormHelper.playerinfo("棋王", "30", "1000", "3", "9001");

			step("fastLogin(1, \"\") with UCAgent: UC login, then the platform login");
			// With the UCAgent from AppActivity still the listener, fastLogin passes through the
			// UC login before the platform login; the third success callback marks its end.
			UnitedPlatFormHelper.fastLogin("1", "");
			untilLua("on_login_united_platform_success", 3);
			step("xiaomiMobilesPay(600, 1001) with UCAgent: order id, UC pay (unpaid)");
			UnitedPlatFormHelper.xiaomiMobilesPay("600", "1001");
			untilLua("on_inAppPurchases", 1);

			step("fastLogin(1, \"\") twice with no SDK listener: the same guest");
			// A null listener makes fastLogin a guest login on the platform alone; both calls log
			// in the same guest, ending as the fourth and fifth success callbacks.
			UnitedPlatFormHelper.getInstance().setJniCallListener(null);
			UnitedPlatFormHelper.fastLogin("1", "");
			untilLua("on_login_united_platform_success", 4);
			UnitedPlatFormHelper.fastLogin("1", "");
			untilLua("on_login_united_platform_success", 5);
		} finally {
			PlatformServer.stop();
		}
	}
}
