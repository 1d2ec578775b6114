/*
 * Checks each UnitedPlatFormHelper call the Lua scripts make by the Lua functions, toasts,
 * dialogs, intents and UC SDK log lines it produces, against a local PlatformServer. Before each
 * test the server starts, GameHost.start() launches AppActivity with cleared singletons,
 * ANDROID_ID is set to device-001 and the platform is initialised up to its server-list callback;
 * afterwards the server stops and the UC paying flag is reset. Lua results are read from the log,
 * so counts given to waitForLua are totals since the test began.
 */
package org.pelrelia.BattleChess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.pelrelia.BattleChess.GameHost.lua;
import static org.pelrelia.BattleChess.GameHost.waitFor;
import static org.pelrelia.BattleChess.GameHost.waitForLua;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.syrerel.platform.Platform;
import cn.syrerel.platform.server.PlatformServer;
import cn.uc.gamesdk.UCGameSDK;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The Lua scripts' calls on UnitedPlatFormHelper, answered by the platform server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LuaJobsTest {
	private AppActivity activity;

	@Before
	public void start() throws Exception {
		PlatformServer.start();
		activity = GameHost.start();
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-001");
		UnitedPlatFormHelper.initUnitedPlatform();
		waitForLua("on_server_list_finish");
	}

	@After
	public void stop() {
		PlatformServer.stop();
		// Reset here so a paying flag set by one test does not carry into the next.
		UCGameSDK.setPayingForTest(false);
	}

	/**
	 * True once exactly count accounts are saved, e.g. 2 after this device's accounts load.
	 */
	private static Callable<Boolean> accounts(final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return Platform.getInstance().getAccountCount() == count;
			}
		};
	}

	@Test
	public void initSendsServersAnnouncementAndSavedAccounts() throws Exception {
		// Three servers each send seven id#field#value entries, so 3 × 7 = 21, from 1#Name#… to
		// 3#Recommend#0.
		assertEquals("3", lua("on_server_list_finish").get(0));
		assertEquals(21, lua("android_add_server_list").size());
		assertEquals("1#Name#一区 楚河", lua("android_add_server_list").get(0));
		assertEquals("3#Recommend#0", lua("android_add_server_list").get(20));
		waitForLua("information_announcement");
		assertTrue(lua("information_announcement").get(0).startsWith("系统公告"));
		// The first init sends no account list; the second, once two accounts are saved, sends
		// their user ids, each followed by a comma.
		assertTrue(lua("on_account_list_finish").isEmpty());

		waitFor(accounts(2));
		UnitedPlatFormHelper.initUnitedPlatform();
		assertEquals("101,205,", lua("on_account_list_finish").get(0));
	}

	@Test
	public void accountLoginAndWrongPassword() throws Exception {
		UnitedPlatFormHelper.loginWithAccount("2", "player101", "pwd101");
		waitForLua("on_login_united_platform_success");
		// The callback carries the user id and the login type, here 101 and 2.
		assertEquals("101,2", lua("on_login_united_platform_success").get(0));
		assertTrue(UnitedPlatFormHelper.getInstance().isLoginState());

		UnitedPlatFormHelper.registerLogin("1", "player205", "wrong");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "用户名或密码错误".equals(GameHost.toast());
			}
		});
		// A wrong password shows the error toast and leaves the helper logged out despite the
		// earlier success.
		assertFalse(UnitedPlatFormHelper.getInstance().isLoginState());

		UnitedPlatFormHelper.registerLogin("1", "player205", "pwd205");
		waitForLua("on_login_united_platform_success", 2);
		// The account that logged in last is saved at index 0.
		assertEquals(205, Platform.getInstance().getAccountAt(0).getUserID());
	}

	@Test
	public void savedAccountLogins() throws Exception {
		waitFor(accounts(2));
		UnitedPlatFormHelper.loginWithUserID("3", "205");
		waitForLua("on_login_united_platform_success", 1);
		UnitedPlatFormHelper.loginWithUserID("101");
		waitForLua("on_login_united_platform_success", 2);
		UnitedPlatFormHelper.loginOnlyWithUserID("205");
		waitForLua("on_login_united_platform_success", 3);
		UnitedPlatFormHelper.loginWithUserInfo("2");
		waitForLua("on_login_united_platform_success", 4);
		// The one-argument calls report type 3, the type of the call before them, and
		// loginWithUserInfo("2") logs in the current user, 205, with type 2.
		assertEquals("[205,3, 101,3, 205,3, 205,2]", lua("on_login_united_platform_success").toString());

		UnitedPlatFormHelper.loginWithUserID("1", "999");
		// An unknown user id is refused at once with a toast.
		assertEquals("没有找到该帐号", GameHost.toast());
	}

	@Test
	public void guestLoginKeepsTheGuest() throws Exception {
		UnitedPlatFormHelper.getInstance().setJniCallListener(null);
		UnitedPlatFormHelper.fastLogin("1", "");
		waitForLua("on_login_united_platform_success", 1);
		String guest = lua("on_login_united_platform_success").get(0);
		// A new guest gets an id above 412 and is written to gdf.dt in the app's files directory;
		// the next fastLogin reuses it.
		assertTrue(Integer.parseInt(guest.split(",")[0]) > 412);
		assertTrue(new java.io.File(activity.getFilesDir(), "gdf.dt").length() > 0);

		UnitedPlatFormHelper.fastLogin("1", "");
		waitForLua("on_login_united_platform_success", 2);
		assertEquals(guest, lua("on_login_united_platform_success").get(1));

		// The guest joins the two device accounts, making 3; fastLogin("2", "101") then logs in
		// saved account 101 with type 2.
		waitFor(accounts(3));
		UnitedPlatFormHelper.fastLogin("2", "101");
		waitForLua("on_login_united_platform_success", 3);
		assertEquals("101,2", lua("on_login_united_platform_success").get(2));
	}

	@Test
	public void ucLoginThenPlatformLogin() throws Exception {
		UnitedPlatFormHelper.fastLogin("1", "");
		waitForLua("on_login_united_platform_success", 1);
		// The UC login shows the float button at x 100, y 50.
		assertTrue(GameHost.log("UCGameSDK").contains("showFloatButton(x=100, y=50, visible=true)"));
		UnitedPlatFormHelper.getInstance().thirdLogin(2);
		waitForLua("on_login_united_platform_success", 2);
		// thirdLogin(2) logs in a different user than the first login and reports type 2.
		assertFalse(lua("on_login_united_platform_success").get(0).equals(lua("on_login_united_platform_success").get(1)));
		assertTrue(lua("on_login_united_platform_success").get(1).endsWith(",2"));
	}

	@Test
	public void ucPaymentWithPlatformOrderId() throws Exception {
		UnitedPlatFormHelper.fastLogin("1", "");
		waitForLua("on_login_united_platform_success", 1);
		UCGameSDK.setPayingForTest(true);
		UnitedPlatFormHelper.xiaomiMobilesPay("600", "1001");
		waitForLua("on_inAppPurchases");
		assertEquals("1", lua("on_inAppPurchases").get(0));
		String pay = null;
		for (String line : GameHost.log("UCGameSDK")) {
			if (line.startsWith("pay(")) {
				pay = line;
			}
		}
		// The last pay( line carries the order id, prefix 311 and package 1001, as both custom
		// info and transaction number, with the fee "600" as amount 600.0.
		assertTrue(pay, pay.matches("pay\\(customInfo=311_1001_\\S+, transactionNumCP=311_1001_.*amount=600\\.0.*"));
		assertTrue(GameHost.log("UCGameSDK").contains("pay: pay screen left"));

		UCGameSDK.logoutForTest();
		UnitedPlatFormHelper.xiaomiMobilesPay("600", "1001");
		// After the UC logout a payment turns into a login, the second success callback, with no
		// second purchase result.
		waitForLua("on_login_united_platform_success", 2);
		assertEquals(1, lua("on_inAppPurchases").size());
	}

	private String endWebPayment() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The web page is the dialog's first content child; its last url names service 103,
		// package 1001 and the session.
		WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		String page = shadowOf(webView).getLastLoadedUrl();
		assertTrue(page, page.startsWith("http://127.0.0.1:18080/?service=103&packageid=1001&session="));
		// The page is fetched directly, read whole via the \A delimiter, and its first href is
		// handed to the WebViewClient; the purchase result that follows is returned.
		InputStream in = new URL(page).openStream();
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		in.close();
		assertTrue(link.find());
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link.group(1));
		waitForLua("on_inAppPurchases");
		return lua("on_inAppPurchases").get(0);
	}

	@Test
	public void webPaymentUnpaid() throws Exception {
		UnitedPlatFormHelper.getInstance().setJniCallListener(null);
		UnitedPlatFormHelper.loginWithAccount("1", "player101", "pwd101");
		waitForLua("on_login_united_platform_success");
		UnitedPlatFormHelper.webMobilePay("1001");
		// Without the server's paying flag the web payment ends with result 2; with it set, result
		// 1.
		assertEquals("2", endWebPayment());
	}

	@Test
	public void webPaymentPaid() throws Exception {
		UnitedPlatFormHelper.getInstance().setJniCallListener(null);
		UnitedPlatFormHelper.loginWithAccount("1", "player101", "pwd101");
		waitForLua("on_login_united_platform_success");
		PlatformServer.setPayingForTest(true);
		UnitedPlatFormHelper.webMobilePay("1001");
		assertEquals("1", endWebPayment());
	}

	@Test
	public void webPaymentWithFailedWebLogin() throws Exception {
		UnitedPlatFormHelper.getInstance().setJniCallListener(null);
		PlatformServer.stop();
		// With the server down and no login, the payment reports result 4 and never opens the web
		// dialog.
		UnitedPlatFormHelper.webMobilePay("1001");
		waitForLua("on_inAppPurchases");
		assertEquals("4", lua("on_inAppPurchases").get(0));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void activationCode() throws Exception {
		UnitedPlatFormHelper.checkActivationCode("VALID-CODE-1");
		assertEquals("请先登录", GameHost.toast());
		UnitedPlatFormHelper.loginWithAccount("1", "player101", "pwd101");
		waitForLua("on_login_united_platform_success");
		UnitedPlatFormHelper.checkActivationCode("VALID-CODE-1");
		waitForLua("on_checkActivationCodes", 1);
		UnitedPlatFormHelper.checkActivationCode("VALID-CODE-1");
		waitForLua("on_checkActivationCodes", 2);
		UnitedPlatFormHelper.checkActivationCode("NOT-A-CODE");
		waitForLua("on_checkActivationCodes", 3);
		// The first valid code gives 1; its repeat and an unknown code both give 2.
		assertEquals("[1, 2, 2]", lua("on_checkActivationCodes").toString());
	}

	@Test
	public void versionCheckOffersANewerVersion() throws Exception {
		GameHost.onlineParams()
				.putString("uc", "{\"versionCode\":1,\"versionName\":\"1.0\",\"url\":\"http://127.0.0.1/a.apk\"}").commit();
		UnitedPlatFormHelper.checkverion();
		// GameHost.toast() idles the main looper, so a posted dialog would be showing before the
		// check.
		GameHost.toast();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		GameHost.onlineParams()
				.putString("uc", "{\"versionCode\":2,\"versionName\":\"1.1\",\"url\":\"http://127.0.0.1/b.apk\"}").commit();
		UnitedPlatFormHelper.checkverion();
		GameHost.toast();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// The positive button starts an ACTION_VIEW intent for the url of the version offered.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/b.apk", intent.getDataString());
	}

	@Test
	public void gameVersionRoleReportAndFeedback() throws Exception {
		UnitedPlatFormHelper.initGameVersion();
		assertEquals("1.0", lua("on_gameVersion").get(0));

		UnitedPlatFormHelper.chooseServer("2", "二区 汉界");
		UnitedPlatFormHelper.playerinfo("棋王", "30", "1000", "3", "9001");
		// chooseServer and playerinfo reach the UC SDK as a zone notice and a role report whose
		// zoneId is the number 2, the other values strings.
		assertTrue(GameHost.log("UCGameSDK").contains("notifyZone(zoneName=二区 汉界, roleId=9001, roleName=棋王)"));
		assertTrue(GameHost.log("UCGameSDK").contains("submitExtendData(type=loginGameRole, data="
				+ "{\"roleId\":\"9001\",\"roleName\":\"棋王\",\"roleLevel\":\"30\",\"zoneId\":2,\"zoneName\":\"二区 汉界\"})"));

		UnitedPlatFormHelper.loginWithAccount("1", "player101", "pwd101");
		waitForLua("on_login_united_platform_success");
		UnitedPlatFormHelper.getInstance().feedback();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		WebView webView = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		// After a login, feedback opens a web dialog on service 18 with the session.
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/?service=18&session="));
	}

	@Test
	public void queries() throws Exception {
		UnitedPlatFormHelper helper = UnitedPlatFormHelper.getInstance();
		// isWifiEnable, getAccountCount and openURL("config") are only called, their results
		// unchecked; isLoginState turns true after the account login.
		assertTrue(helper.isConnectionAvailable());
		helper.isWifiEnable();
		assertEquals("1.0", helper.getVersionName());
		waitFor(accounts(2));
		assertEquals(205, helper.getAccountAt(1).getUserID());
		UnitedPlatFormHelper.getAccountCount();
		assertFalse(helper.isLoginState());
		UnitedPlatFormHelper.loginWithAccount("1", "player205", "pwd205");
		waitForLua("on_login_united_platform_success");
		assertEquals("player205", helper.getUserInfo().getUserName());
		assertTrue(helper.isLoginState());
		UnitedPlatFormHelper.openURL("config");
	}
}
