/*
 * Drives the Platform singleton through init, account and third-party logins, commands, data
 * configs and pay order ids against a local PlatformServer, recording each listener callback as a
 * "result,type,msg" string. Each callback appends to its own list, and next() waits on the main
 * looper for the oldest entry and removes it, so results are read in arrival order. Before each
 * test the server starts, GameHost.start() clears the singletons and starts AppActivity, and a
 * fresh Platform gets this test as all three listeners; after each test the server stops.
 */
package cn.syrerel.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.pelrelia.BattleChess.GameHost.waitFor;

import android.app.Activity;
import android.provider.Settings;

import cn.syrerel.platform.http.DataHandler;
import cn.syrerel.platform.listener.CommandListener;
import cn.syrerel.platform.listener.DataConfigureListener;
import cn.syrerel.platform.listener.LoginProcessListener;
import cn.syrerel.platform.server.PlatformServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.pelrelia.BattleChess.GameHost;
import org.robolectric.RobolectricTestRunner;

/** The platform SDK as its callers use it, answered by the platform server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlatformTest implements LoginProcessListener, CommandListener, DataConfigureListener {
	private final List<String> logins = new ArrayList<String>();
	private final List<String> commands = new ArrayList<String>();
	private final List<String> data = new ArrayList<String>();
	private Activity activity;
	private Platform platform;

	public void onPlatformLoginResult(int result, int type, String msg) {
		logins.add(result + "," + type + "," + msg);
	}

	public void onCommandResult(int result, int cmd, String data) {
		commands.add(result + "," + cmd + "," + data);
	}

	public void onDataConfigureResult(int result, int cmd, String data) {
		this.data.add(result + "," + cmd + "," + data);
	}

	@Before
	public void start() throws Exception {
		// GameHost.start() clears the singletons, so Platform.getInstance() below is a new
		// instance, not one left by an earlier test.
		PlatformServer.start();
		activity = GameHost.start();
		platform = Platform.getInstance();
		platform.registerLoginProcessListener(this);
		platform.registerCommandListener(this);
		platform.registerDataConfigureListener(this);
	}

	@After
	public void stop() {
		PlatformServer.stop();
	}

	/** Takes the oldest result not taken yet, waiting for it. */
	private static String next(final List<String> results) throws Exception {
		// waitFor runs the main looper until an entry exists, failing with "timed out" after 20 s;
		// remove(0) then takes the oldest.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !results.isEmpty();
			}
		});
		return results.remove(0);
	}

	/**
	 * Fields alternate key and value, so params("fee", "600") maps fee to 600; a repeated key
	 * keeps its last value.
	 */
	private static HashMap<String, String> params(String... fields) {
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i += 2) {
			params.put(fields[i], fields[i + 1]);
		}
		return params;
	}

	/** Init: the time sync, then the account list of this device. */
	private String init() throws Exception {
		platform.initPlatform(activity);
		// Only the first data result is returned: "2,1,ACCOUNT_LIST_EMPTY" with no accounts for
		// this device, "1,1,null" with ANDROID_ID device-001.
		return next(data);
	}

	private void login(String name, String password) throws Exception {
		// login() expects the empty account list, so it suits only tests that leave ANDROID_ID
		// unset.
		assertEquals("2,1,ACCOUNT_LIST_EMPTY", init());
		platform.loginWithAccount(name, password);
		assertEquals("1,1,null", next(logins));
	}

	@Test
	public void loginQueuedBehindTheTimeSync() throws Exception {
		// With the server down, init fails with result 4, a network-error toast and no time sync;
		// after a restart a login alone brings the login, the sync and the account-list answer.
		PlatformServer.stop();
		assertEquals("4,0,null", init());
		assertEquals("网络错误，请检查网络连接", GameHost.toast());
		assertFalse(RuntimeData.getInstance().isSynchronizedTime());

		PlatformServer.start();
		platform.loginWithAccount("player101", "pwd101");
		assertEquals("1,1,null", next(logins));
		assertTrue(RuntimeData.getInstance().isSynchronizedTime());
		assertEquals("2,1,ACCOUNT_LIST_EMPTY", next(data));
	}

	@Test
	public void commands() throws Exception {
		login("player309", "pwd309");
		// Nine commands are sent without waiting; answers come back in submission order, and only
		// the empty phone of the second is refused with result 2.
		platform.submitCommand(1, params("phone", "13900000001"));
		platform.submitCommand(1, params("phone", ""));
		platform.submitCommand(2, params("code", "1234"));
		platform.submitCommand(3, params("phone", "13900000001"));
		platform.submitCommand(4, params("phone", "13900000001", "code", "1234", "password", "pwd309"));
		platform.submitCommand(5, params("email", "a@b.c"));
		platform.submitCommand(6, params("phone", "13900000002"));
		platform.submitCommand(7, params("password", "new309"));
		platform.submitCommand(8, params("code", "VALID-CODE-2"));
		for (String expected : new String[] {"1,1,null", "2,1,请输入手机号", "1,2,null", "1,3,null",
				"1,4,null", "1,5,null", "1,6,null", "1,7,null", "1,8,null"}) {
			assertEquals(expected, next(commands));
		}
		// Command 7 changed the password both in the user info and in the newest saved account.
		assertEquals("new309", platform.getUserInfo().getPassword());
		assertEquals("new309", platform.getAccountAt(0).password);

		// With the held password altered, the same command is answered with result 2 and its
		// refusal message.
		platform.userInfo.password = "not-the-password";
		platform.submitCommand(7, params("password", "other"));
		assertEquals("2,7,原密码错误", next(commands));
	}

	@Test
	public void dataConfigs() throws Exception {
		// With ANDROID_ID device-001, init reports result 1 and two accounts instead of the empty
		// list.
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-001");
		assertEquals("1,1,null", init());
		assertEquals(2, platform.getAccountCount());
		platform.syncDataConfig(1);
		platform.syncDataConfig(2);
		platform.syncDataConfig(4);
		platform.syncDataConfig(5);
		platform.syncDataConfig(6);
		// The first result taken is type 2's JSON object with versionCode 2; 4 answers with null
		// data, 5 with a JSON array of objects and 6 with an announcement object.
		assertTrue(next(data).matches("1,2,\\{\"versionCode\":2,.*"));
		assertEquals("1,4,null", next(data));
		assertTrue(next(data).matches("1,5,\\[\\{.*\\}\\]"));
		assertTrue(next(data).startsWith("1,6,{\"summary\":\"系统公告"));
	}

	@Test
	public void payOrderIdsForEverySdkType() throws Exception {
		assertEquals("2,1,ACCOUNT_LIST_EMPTY", init());
		HashMap<String, String> order = params("fee", "600", "packageid", "1001", "productid", "P1", "consumecode", "C1", "type", "1");
		platform.getPayOrderId(6, order);
		// Before any login the order id is refused with result 2 under type 7, the type every
		// order-id answer carries.
		assertEquals("2,7,请先登录", next(data));

		platform.loginWithAccount("player101", "pwd101");
		next(logins);
		// Each pair is an sdk type and the prefix its order id starts with before "_", so type 6
		// answers "1,7,311_…"; prefix 0 marks types 7 and 11, whose answers are not awaited.
		int[][] services = {{1, 200}, {2, 210}, {3, 220}, {4, 230}, {5, 321}, {6, 311}, {8, 361}, {9, 341},
				{10, 351}, {12, 300}, {14, 371}, {15, 381}, {7, 0}, {11, 0}};
		for (int[] service : services) {
			platform.getPayOrderId(service[0], order);
			if (service[1] != 0) {
				assertTrue(next(data).startsWith("1,7," + service[1] + "_"));
			}
		}
		try {
			platform.getPayOrderId(99, order);
			fail();
		} catch (RuntimeException e) {
			assertEquals("getPayOrderID do not suppert the sdkType:99", e.getMessage());
		}
		// Had types 7 or 11 queued a data result, next() would take it here instead of type 6's.
		platform.syncDataConfig(6);
		assertTrue(next(data).startsWith("1,6,"));
	}

	@Test
	public void channelLoginsForEverySdkType() throws Exception {
		assertEquals("2,1,ACCOUNT_LIST_EMPTY", init());
		HashMap<String, String> ids = params("uid", "u1", "session", "s1", "sid", "sid1", "token", "t1", "tokenSecret", "ts1");
		// Each pair is the sdk type and the user name it yields, a channel prefix plus uid, sid or
		// token from ids, as type 6 gives "uc_sid1"; null marks types 7 and 11, which are not
		// awaited.
		String[][] channels = {{"2", "mobilegame_u1"}, {"5", "xiaomi_u1"}, {"6", "uc_sid1"}, {"8", "oppo_t1"},
				{"9", "360_t1"}, {"10", "duoku_u1"}, {"14", "kk_u1"}, {"15", "lenovo_t1"}, {"7", null}, {"11", null}};
		for (String[] channel : channels) {
			platform.thirdSdkLogin(Integer.parseInt(channel[0]), ids);
			if (channel[1] != null) {
				assertEquals("1,2,null", next(logins));
				assertEquals(channel[1], platform.getUserInfo().getUserName());
			}
		}
		// Type 9 needs only the token, and these logins leave the saved account list empty.
		platform.thirdSdkLogin(9, params("token", "t2"));
		assertEquals("1,2,null", next(logins));
		assertEquals("360_t2", platform.getUserInfo().getUserName());
		assertEquals(0, platform.getAccountCount());
		// Type 99 with full ids and type 6 with an empty map each throw; the regex accepts either
		// message for both.
		for (HashMap<String, String> bad : new HashMap[] {ids, new HashMap<String, String>()}) {
			try {
				platform.thirdSdkLogin(bad == ids ? 99 : 6, bad);
				fail();
			} catch (RuntimeException e) {
				assertTrue(e.getMessage().matches("login do not suppert the sdkType:99|params is null"));
			}
		}
	}

	@Test
	public void loginTimeout() throws Exception {
		assertEquals("2,1,ACCOUNT_LIST_EMPTY", init());
		PlatformServer.stop();
		// A socket bound on the server's port that never accepts lets the connection open with no
		// answer, so the login ends in result 3 and a timeout toast.
		ServerSocket silent = new ServerSocket(18080, 5, InetAddress.getByName("127.0.0.1"));
		try {
			platform.loginWithAccount("player101", "pwd101");
			assertEquals("3,0,null", next(logins));
			assertEquals("网络超时，请稍后再试", GameHost.toast());
		} finally {
			silent.close();
		}
	}

	@Test
	public void savedAccountsNewestFirstAndKept() throws Exception {
		login("player101", "pwd101");
		// Logging in 101 again moves it to the front instead of adding a second entry.
		platform.loginWithAccount("player205", "pwd205");
		next(logins);
		platform.loginWithAccount("player101", "pwd101");
		next(logins);
		assertEquals(101, platform.getAccountAt(0).getUserID());
		assertEquals(205, platform.getAccountAt(1).getUserID());
		assertEquals(2, platform.getAccountCount());

		// With the singletons cleared, the two accounts and the last login come back from what
		// Platform stored; no guest password was saved.
		GameHost.start();
		Platform reloaded = Platform.getInstance();
		reloaded.initPlatform(activity);
		assertEquals(2, reloaded.getAccountCount());
		assertEquals("player101", reloaded.getUserInfo().getUserName());
		assertEquals("pwd101", reloaded.getUserInfo().getPassword());
		assertEquals("", reloaded.getSavedGuestPassword());
	}

	@Test
	public void dataHandlerReadsAnAnswer() throws Exception {
		// Result 2 is failure; an empty msg makes getErrorMsg return the default, a missing
		// OrderID reads as "", and request params stay readable.
		DataHandler failure = new DataHandler(1, 2, params("newpwd", "n"));
		failure.setResponseString("{\"result\":2,\"msg\":\"\",\"sign\":\"S\",\"data\":\"\"}");
		assertFalse(failure.isSuccess());
		assertEquals("default", failure.getErrorMsg("default"));
		assertEquals("S", failure.getErrorSign());
		assertEquals("", failure.getString("OrderID"));
		assertEquals("n", failure.getRequestParam("newpwd"));

		DataHandler list = new DataHandler(1, 2, params());
		list.setResponseString("{\"result\":1,\"msg\":\"ok\",\"data\":[{\"UserID\":1}]}");
		assertTrue(list.isSuccess());
		assertEquals("[{\"UserID\":1}]", list.getDataString());
		assertEquals(1, list.getDataArray().length());
		try {
			// Text that is not JSON makes setResponseString throw JSONException.
			list.setResponseString("<html>");
			fail();
		} catch (org.json.JSONException expected) {
		}
	}
}
