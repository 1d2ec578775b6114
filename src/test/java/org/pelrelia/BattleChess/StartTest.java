/*
 * Robolectric tests that call GameHost.start and then check the results through
 * UnitedPlatFormHelper's static fields, its private listener fields (read by reflection), and the
 * log lines kept for each tag.
 */
package org.pelrelia.BattleChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startWiresTheHelperAndInitialisesTheUcSdk() throws Exception {
		AppActivity activity = GameHost.start();
		// Runs the tasks queued on the main looper, so any work that start posted there has
		// finished before the asserts.
		ShadowLooper.idleMainLooper();

		assertTrue(UnitedPlatFormHelper.activity == activity);
		assertEquals("1.0", UnitedPlatFormHelper.appVersionName);
		UnitedPlatFormHelper helper = UnitedPlatFormHelper.getInstance();
		assertTrue(field(helper, "listener") instanceof UCAgent);
		assertTrue(field(helper, "payDataListener") instanceof UCAgent);
		// Only the last UCGameSDK entry is checked, so other SDK calls logged before initSDK don't
		// matter.
		assertTrue(GameHost.log("UCGameSDK").get(GameHost.log("UCGameSDK").size() - 1).startsWith("initSDK"));
		assertEquals("uc初始化成功", GameHost.log("AppActivity").get(0));
	}

	@Test
	public void startHandsTheOnlineUpdateSettingsToTheEngine() throws Exception {
		GameHost.onlineParams()
				.putString("jidi", "1").putString("version", "1.1")
				.putString("packageUrl", "http://127.0.0.1:18080/download/game-1.1.apk")
				.putString("level30PackageUrl", "http://127.0.0.1:18080/download/level30.zip").commit();
		GameHost.start();
		// The shadow logs its arguments in the order package URL, version, level30 URL.
		assertEquals("SetUrlandVersion(http://127.0.0.1:18080/download/game-1.1.apk, 1.1, "
				+ "http://127.0.0.1:18080/download/level30.zip)", GameHost.log("Cocos2dxEngine").get(0));

		GameHost.onlineParams()
				.putString("jidi", "0").commit();
		GameHost.start();
		// The second start's call is expected at index 1 after the first start's entry. With jidi
		// "0", all three arguments arrive empty.
		assertEquals("SetUrlandVersion(, , )", GameHost.log("Cocos2dxEngine").get(1));
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField searches only the runtime class itself, so a field declared in a
		// superclass gives NoSuchFieldException. setAccessible lets a private field be read.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
