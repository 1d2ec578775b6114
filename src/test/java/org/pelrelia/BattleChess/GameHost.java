package org.pelrelia.BattleChess;

import android.content.SharedPreferences;
import android.os.Looper;

import cn.syrerel.platform.Platform;
import cn.syrerel.platform.RuntimeData;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game as Android does, with the singletons of an earlier test cleared, and reads what
 * the Lua side and the player were given.
 */
public final class GameHost {

	public static AppActivity start() {
		setStatic(Platform.class, "instance", null);
		setStatic(RuntimeData.class, "instance", null);
		setStatic(UnitedPlatFormHelper.class, "instance", null);
		setStatic(UCAgent.class, "instance", null);
		setStatic(UCAgent.class, "isUcSdkInited", false);
		setStatic(UCAgent.class, "isUcSdkLogout", true);
		setStatic(UCAgent.class, "isCacheLogin", false);
		setStatic(UCAgent.class, "isUcFloatButtonCreated", false);
		return Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/** An editor of the online parameters, kept by the Umeng stand-in in these SharedPreferences. */
	public static SharedPreferences.Editor onlineParams() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", 0).edit();
	}

	/** Runs the main looper, its delayed tasks too, until the condition holds (20 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	public static void waitForLua(String function) throws Exception {
		waitForLua(function, 1);
	}

	/** Waits until the Lua function has been called count times. */
	public static void waitForLua(final String function, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lua(function).size() >= count;
			}
		});
	}

	/** The values handed to a Lua global function, in order. */
	public static List<String> lua(String function) {
		List<String> values = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			if (item.msg.startsWith(function + "(")) {
				values.add(item.msg.substring(function.length() + 1, item.msg.length() - 1));
			}
		}
		return values;
	}

	public static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	public static String toast() {
		ShadowLooper.idleMainLooper();
		return ShadowToast.getTextOfLatestToast();
	}

	static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private GameHost() {
	}
}
