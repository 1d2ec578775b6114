/*
 * Bridges the Cocos2d-x Lua game layer with the imported account/payment Platform SDK and Umeng
 * online configuration, through one lazily created shared instance. Lua calls the static entry
 * points, which mostly stash values in static fields and forward to the Platform or to an optional
 * ThirdPartSdkCallListener. The same instance is registered as the SDK's login, data, command,
 * payment and online-config listener, so results come back through its callbacks. Those callbacks
 * push plain strings back into Lua global functions. initContext must run before any call that
 * touches activity or platform, because both are null until then.
 */
package org.pelrelia.BattleChess;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.syrerel.platform.AccountBean;
import cn.syrerel.platform.Constants;
import cn.syrerel.platform.Platform;
import cn.syrerel.platform.UserInfo;
import cn.syrerel.platform.listener.CommandListener;
import cn.syrerel.platform.listener.DataConfigureListener;
import cn.syrerel.platform.listener.LoginProcessListener;
import cn.syrerel.platform.listener.PayProcessListener;
import cn.syrerel.platform.util.LogUtil;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitedPlatFormHelper implements LoginProcessListener, DataConfigureListener, UmengOnlineConfigureListener,
		PayProcessListener, CommandListener {
	/**
	 * Receives the payment order id result (data type DATA_PAY_ORDERID): the result code and data.
	 */
	public interface PayDataListener {
		void onPayOrderResult(int result, String orderID);
	}

	/**
	 * Set and cleared only through setPayDataListener and removePayDataListener; when null,
	 * DATA_PAY_ORDERID results are dropped.
	 */
	private PayDataListener payDataListener;

	/**
	 * Set to true only by thirdLogin when a listener exists, and reset to false by each password,
	 * user-id or fast login path and by onPlatformLoginResult.
	 */
	private static boolean isThirdLogin = false;

	/**
	 * Optional hook that can take over SDK steps. Boolean methods that return true tell fastLogin
	 * that the listener handled the login, and returning false from onPlatformPay or onExitApp
	 * makes the helper fall back to its own behaviour.
	 */
	public interface ThirdPartSdkCallListener {
		boolean onInitApp();

		boolean onLogin(boolean isAutoLogin);

		boolean onExitApp();

		boolean onPlatformPay();

		void onLoginFinish(boolean success);

		void onLoginGameServer();
	}

	/**
	 * Holds the last pack id passed to webMobilePay, parsed as an int.
	 */
	public static int price;
	public static String appVersionName = "";
	public static Activity activity;
	/**
	 * Written by chooseServer from the Lua side, while chooseserver below is overwritten with the
	 * server id the platform reports after a successful login.
	 */
	public static int serverid = 1;
	public static String serverName = "";
	/**
	 * Cleared on each initUnitedPlatform; islogin is its only other writer.
	 */
	public static String isoppologin = "";
	public static int chooseserver = 1;
	public static String playername = "";
	public static String playerlevel = "";
	public static String playermoney = "";
	public static String playerviplevel = "";
	public static String playerid = "";
	private int playVideoDelay;
	private static final String TAG = "UnitedPlatFormHelper";
	public static final int LOGINTYPE_PLATFORM = 1;
	public static final int LOGINTYPE_THIRD = 2;
	private boolean isLogin = false;
	public boolean issound = true;
	/**
	 * Holds the parameters of the latest MMMobilePay or xiaomiMobilesPay request. Each of those
	 * calls clears the map first, so keys from one request never leak into the next.
	 */
	public HashMap<String, String> payParams = new HashMap<String, String>();
	private static UnitedPlatFormHelper instance;
	private Platform platform;
	private ThirdPartSdkCallListener listener;
	/**
	 * Static and therefore shared. It is null until initUmengOnlineData or onDataReceived parses
	 * the channel's online parameters.
	 */
	private static OnlineParam onlineParam;

	/**
	 * Lazily creates the single instance on first use. Every static entry point reaches the shared
	 * state through this method.
	 */
	public static UnitedPlatFormHelper getInstance() {
		if (instance == null)
			instance = new UnitedPlatFormHelper();

		return instance;
	}

	/**
	 * Must run first: it stores the activity used for assets, toasts, network checks and the UI
	 * thread, binds the Platform singleton, and caches the version name that initGameVersion later
	 * sends to Lua.
	 */
	public void initContext(Activity act) {
		activity = act;
		platform = Platform.getInstance();

		appVersionName = getVersion(act);
	}

	/**
	 * Returns "" when the package manager cannot find this package, so callers get an empty
	 * version instead of an exception.
	 */
	public static String getVersion(Context context) {
		String name = "";
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			name = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	public static native void SetUrlandVersion(String packageUrl,
			String versionCode, String level30PackageUrl);

	/**
	 * The "jidi" online parameter switches updates: an empty value keeps the previous
	 * isEnableUpdate, "1" enables updates, and any other value disables them. When updates are
	 * enabled, the native setter is called only if the "version" parameter is non-empty, while the
	 * URLs may still be empty. When updates are disabled, the native setter receives three empty
	 * strings.
	 */
	void initupdate() {
		String isc = MobclickAgent.getConfigParams(activity, "jidi");
		Log.i("initupdate", "enableUpdate:" + isc);
		if (!isc.equals("")) {
			isEnableUpdate = isc.equals("1");
		}
		if (isEnableUpdate) {
			String packageUrl = MobclickAgent.getConfigParams(activity,
					"packageUrl");
			Log.i("initupdate", "packageUrl:" + packageUrl);
			if (!packageUrl.equals("")) {
				try {
					packageUrl = new String(packageUrl.getBytes("UTF-8"),
							"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			String level30PackageUrl = MobclickAgent.getConfigParams(activity,
					"level30PackageUrl");
			Log.i("initupdate", "level30PackageUrl:" + level30PackageUrl);
			if (!level30PackageUrl.equals("")) {
				try {
					level30PackageUrl = new String(
							level30PackageUrl.getBytes("UTF-8"), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			String versionCode = MobclickAgent.getConfigParams(activity,
					"version");
			Log.i("initupdate", "versionCode:" + versionCode);
			if (!versionCode.equals("")) {
				try {
					versionCode = new String(versionCode.getBytes("UTF-8"),
							"UTF-8");
					Log.i("initupdate", "packageUrl:" + packageUrl
							+ "versionCode:" + versionCode);
					SetUrlandVersion(packageUrl, versionCode, level30PackageUrl);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			SetUrlandVersion("", "", "");
		}
	}

	public void setJniCallListener(ThirdPartSdkCallListener listener) {
		this.listener = listener;
	}

	public void setPayDataListener(PayDataListener listener) {
		payDataListener = listener;
	}

	public void removePayDataListener() {
		payDataListener = null;
	}

	void setPlayVideoDelay(final int delay) {
		playVideoDelay = delay;
	}

	public OnlineParam getOnlineParam() {
		return onlineParam;
	}

	/**
	 * Strips a leading "src@" from the platform channel, so "src@abc" becomes "abc". The result is
	 * the key under which Umeng stores this channel's online parameters.
	 */
	private String getUmengChannel() {
		String channel = platform.getAppChannel();
		if (channel.startsWith("src@")) {
			channel = channel.substring("src@".length());
		}
		return channel;
	}

	private static void islogin(String islogin) {
		isoppologin = islogin;

	}

	/**
	 * Parses the parameters already cached for the channel right away. It then registers this
	 * object and asks for a refresh, and the fresh data arrives later in onDataReceived.
	 */
	private void initUmengOnlineData() {
		String data = MobclickAgent.getConfigParams(activity, getUmengChannel());
		onlineParam = OnlineParam.parseFromData(data);
		MobclickAgent.setOnlineConfigureListener(this);
		MobclickAgent.updateOnlineConfig(activity);
	}

	/**
	 * Umeng callback after an online-config refresh. It re-reads the channel's parameters,
	 * replaces onlineParam, and hands it with the installed versionCode to
	 * VersionUpgradeHelper.check. That check is skipped, with only a stack trace, if the package
	 * lookup fails.
	 */
	public void onDataReceived(JSONObject arg0) {
	
		String channel = getUmengChannel();
		platform.getAppVersionCode();

		String data = MobclickAgent.getConfigParams(activity, channel);
		onlineParam = OnlineParam.parseFromData(data);
		Platform.getInstance().getAppVersionCode();
		
		
		try {
			PackageInfo info = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0);
			Log.i("onDataReceived1",info.versionCode+"");
			VersionUpgradeHelper.check(activity, onlineParam,
					info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports true only when an active network exists and is available; with no active network it
	 * returns false.
	 */
	public boolean isConnectionAvailable() {
		LogUtil.log(TAG, "isConnectionAvailable");
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
		if (activeNetworkInfo != null) {
			return activeNetworkInfo.isAvailable ();
		} else {
			// 当前没有网络
			return false;
		}
	}

	/**
	 * Looks only at the Wi-Fi network type and returns true only if it is connected, so a device
	 * on mobile data alone gets false.
	 */
	public boolean isWifiEnable() {
		LogUtil.log(TAG, "isWifiEnable");
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (networkInfo != null) {
			return networkInfo.isConnected ();
		} else {
			return false;
		}
	}

	public String getVersionName() {
		LogUtil.log(TAG, "getVersionName");
		if (platform == null) {
			return "";
		}
		return platform.getAppVersion();
	}

	/**
	 * Registers this object before syncing, so the list comes back through onDataConfigureResult
	 * and then onRequestServerListResult. Nothing happens if initContext has not set platform.
	 */
	public void requestServerList(final boolean bForce) {
		LogUtil.log(TAG, "requestServerList:%b", bForce);

		if (platform != null) {
			platform.registerDataConfigureListener(this);
			platform.syncServerList(bForce);
		}
	}
	public static void initGameVersion() {
		getInstance();
		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
				"on_gameVersion", appVersionName);
	}
	/**
	 * Registers for platform data callbacks and starts the Umeng online-config fetch whose result
	 * triggers the version check in onDataReceived.
	 */
	public static void checkverion(){
		getInstance();
		getInstance().platform.registerDataConfigureListener(getInstance());
		Log.i("onDataReceived", "123");
		getInstance().initUmengOnlineData();
	}

	public static void openURL(String UrlKey) {
		getInstance().getassents(UrlKey);

	}

	/**
	 * Caches the player's profile in static fields for later SDK calls, then tells the listener
	 * that the game-server login is done.
	 */
	public static void playerinfo(String playername, String playerlevel,
			String playermoney, String viplevel, String playerid) {
		UnitedPlatFormHelper.playername = playername;
		UnitedPlatFormHelper.playerlevel = playerlevel;
		UnitedPlatFormHelper.playermoney = playermoney;
		UnitedPlatFormHelper.playerviplevel = viplevel;
		UnitedPlatFormHelper.playerid = playerid;
		
		UnitedPlatFormHelper UP = getInstance();
		if(UP.listener != null) {
			UP.listener.onLoginGameServer();
		}
	}

	public void getassents(String fileName) {
		AssetManager assetManager = activity.getAssets();
		try {
			assetManager.open("config_copys.csv").close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void requestMessage() {
		LogUtil.log(TAG, "requestMessage");
		if (platform != null) {
			platform.syncDataConfig(Constants.DATA_MESSAGE);
		}
	}

	/**
	 * A listener takes precedence: if its onPlatformPay returns false, the Platform web payment is
	 * used as a fallback. With no listener, the web payment runs directly. packID must be numeric,
	 * because parseInt throws before any payment starts otherwise.
	 */
	public static void webMobilePay(String packID) {
		LogUtil.log("webMobilePay", packID);
		UnitedPlatFormHelper UP = getInstance();
		price = Integer.parseInt(packID);
		if (UP.listener != null) {
			if (!UP.listener.onPlatformPay()) {
				UP.pay(packID);
			}
			return;
		}
		UP.pay(packID);
	}

	/**
	 * Only records the product id for the listener; without a listener nothing is paid and there
	 * is no fallback.
	 */
	public static void MMMobilePay(String ID) {
		UnitedPlatFormHelper UP = getInstance();
		UP.payParams.clear();
		UP.payParams.put("productid", ID);
		if (UP.listener != null)
			UP.listener.onPlatformPay();
	}

	public static void xiaomiMobilesPay(String Fee, String packageid) {
		Log.d("xiaomipay", "xiaomiMobilesPay:" + Fee + "|" + packageid);
		UnitedPlatFormHelper UP = getInstance();
		UP.payParams.clear();
		UP.payParams.put("fee", Fee);
		UP.payParams.put("packageid", packageid);

		if (UP.listener != null)
			UP.listener.onPlatformPay();
	}

	/**
	 * The payment outcome comes back through onPaymentResult, because this object is passed as the
	 * PayProcessListener.
	 */
	public void pay(String packID) {
		UnitedPlatFormHelper UP = getInstance();
		UP.platform.webMobilePayWithPackageID(packID, activity, this);
	}

	/**
	 * Listeners are registered before initPlatform so that no callback is missed. Stored account
	 * ids are joined with a trailing comma, for example ids 12 and 34 give "12,34,", and the list
	 * is sent to Lua only when at least one account exists. The server list and message syncs then
	 * report back through onDataConfigureResult.
	 */
	public static void initUnitedPlatform() {
		LogUtil.log(TAG, "initUnitedPlatform");
		UnitedPlatFormHelper. isoppologin = "";
		UnitedPlatFormHelper UP = getInstance();
		UP.platform.registerLoginProcessListener(UP);
		UP.platform.registerCommandListener(UP);
		UP.platform.setGuestLogin(true);
		UP.platform.initPlatform(activity);
		int i =0;
		int count = Platform.getInstance().getAccountCount();
		String sdata ="";
		for (; i < count; i++) {
			AccountBean bean = Platform.getInstance().getAccountAt(i);
			sdata+=bean.getUserID()+",";	
		}
		if(!sdata.equals("")){
			Log.i("initUnitedPlatform", sdata);		
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
					"on_account_list_finish",
					sdata);
		}
		
		if (getInstance().listener != null)
			getInstance().listener.onInitApp();
		UP.requestServerList(false);
		UP.requestMessage();

	}

	/**
	 * serverId must be a decimal integer; the server is switched before login so the platform logs
	 * into that server, and the result arrives in onPlatformLoginResult.
	 */
	public static void loginWithUserInfo(String serverId) {
		UnitedPlatFormHelper UP = getInstance();
		LogUtil.log(TAG, "loginWithUserInfo");
		isThirdLogin = false;
		Log.i("loginWithUserInfo", serverId);
		UP.platform.switchServer(Integer.parseInt(serverId));
		UP.platform.loginWithUserInfo();
	}

	public static void loginWithAccount(String serverId, String name,
			String pwd) {
		UnitedPlatFormHelper UP = getInstance();
		LogUtil.log(TAG, "loginWithAccount %s", name);
		isThirdLogin = false;
		UP.platform.switchServer(Integer.parseInt(serverId));
		UP.platform.loginWithAccount(name, pwd);
	}

	public static void loginWithUserID(String serverId, String id) {
		LogUtil.log(TAG, "loginWithUserID %s %s", serverId, id);
		UnitedPlatFormHelper UP = getInstance();
		isThirdLogin = false;
		UP.platform.switchServer(Integer.parseInt(serverId));
		UP.platform.loginWithUserID(Integer.parseInt(id));
	}
	public static void loginOnlyWithUserID(String id){
		UnitedPlatFormHelper UP = getInstance();
		isThirdLogin = false;
		UP.platform.loginWithUserID(Integer.parseInt(id));
	}

	public static void loginWithUserID(String id) {
		loginOnlyWithUserID(id);
	}

	/**
	 * If the listener's onLogin(true) returns true, the platform login is skipped. Otherwise an
	 * empty userid means a guest login on LoginServerId, and a non-empty one logs in by user id
	 * after switching server; both strings must then parse as integers.
	 */
	public static void fastLogin(String LoginServerId, String userid) {
		UnitedPlatFormHelper UP = getInstance();
		isThirdLogin = false;
		if (UP.listener != null && UP.listener.onLogin(true)) {
			return;
		}
		if (userid.equals("")) {
			Log.i("fastLoginfastLoginfastLogin", "1");
			UP.platform.switchServer(Integer.parseInt(LoginServerId));
			UP.platform.guestLogin();
		} else {
			loginWithUserID(LoginServerId, userid);

		}

	}

	public static void registerLogin(String serverId, String account,
			String password) {
		getInstance();
		Log.i("registerLogin", "account:" + account
				+ "serverId:" + serverId);
		isThirdLogin = false;

		loginWithAccount(serverId, account, password);
	}

	/**
	 * Throws NumberFormatException on a non-numeric ServerID, leaving serverName unchanged.
	 */
	public static void chooseServer(String ServerID, String ServerName) {
		getInstance();
		UnitedPlatFormHelper.serverid = Integer.parseInt(ServerID);
		UnitedPlatFormHelper.serverName = ServerName;
	}

	public static void restartapp() {
		getInstance().restartApplication();

	}

	/**
	 * Finishes the activity and then ends the whole process, so no later code in the caller runs.
	 */
	public void restartApplication() {
		activity.finish();
		System.exit(0);
	}

	/**
	 * Passes LoginType straight to switchServer, marks a third-party login and delegates to the
	 * listener; it returns true even when no listener is set.
	 */
	public boolean thirdLogin(int LoginType) {
		LogUtil.log(TAG, "thirdLogin %d", LoginType);
		platform.switchServer(LoginType);
		if (listener != null) {
			isThirdLogin = true;
			listener.onLogin(true);
		}

		return true;
	}

	public UserInfo getUserInfo() {
		LogUtil.log(TAG, "getUserInfo");
		return Platform.getInstance().getUserInfo();
	}

	public AccountBean getAccountAt(int n) {
		LogUtil.log(TAG, "getAccountAt:%d", n);
		return Platform.getInstance().getAccountAt(n);
	}

	public static void getAccountCount() {
		LogUtil.log(TAG, "getAccountCount");
		Platform.getInstance().getAccountCount();

	}

	public void feedback() {
		LogUtil.log(TAG, "feedback");
		if (platform != null)
			platform.feedback(activity);
	}

	public boolean isLoginState() {
		return isLogin;
	}

	/**
	 * Exits the process unless a listener is set and its onExitApp returns true.
	 */
	public static void exitAppTest() {
		LogUtil.log(TAG, "exitApp");
		UnitedPlatFormHelper UP = getInstance();
		if (UP.listener != null) {
			if (!UP.listener.onExitApp()) {
				System.exit(0);
			}
			return;
		}
		System.exit(0);
	}

	/**
	 * Wraps data as {"ServersList":data}, so data must be JSON array text. Each server is sent to
	 * Lua as seven strings "index#Field#value" with a 1-based index; for example, a second server
	 * named Alpha gives "2#Name#Alpha". A parse error reports "0" as the finish count even if
	 * earlier servers were already sent.
	 */
	public void onRequestServerListResult(int result, final String data) {

		Log.i("onRequestServerListResult", data);
		try {
			JSONArray serversArray = null;
			JSONObject serversInfoObject = null;

			String contextStr = String
					.format("{\"ServersList\":%s}", data);

			serversInfoObject = new JSONObject(contextStr);
			serversArray = serversInfoObject.getJSONArray("ServersList");
			int num = serversArray.length();
			for (int i = 0; i < num; i++) {
				serversInfoObject = (JSONObject) serversArray.opt(i);
				contextStr = serversInfoObject.getString("Name");
				contextStr = String.format(Locale.getDefault(), "%d#Name#%s",
						i + 1, contextStr);
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"android_add_server_list", contextStr);
				contextStr = serversInfoObject.getString("ServerID");
				contextStr = String.format(Locale.getDefault(),
						"%d#ServerID#%s", i + 1, contextStr);
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"android_add_server_list", contextStr);
				contextStr = serversInfoObject.getString("Status");
				contextStr = String.format(Locale.getDefault(), "%d#Status#%s",
						i + 1, contextStr);
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"android_add_server_list", contextStr);
				contextStr = serversInfoObject.getString("Type");
				contextStr = String.format(Locale.getDefault(), "%d#Type#%s",
						i + 1, contextStr);
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"android_add_server_list", contextStr);
				contextStr = serversInfoObject.getString("CreateTime");
				contextStr = String.format(Locale.getDefault(),
						"%d#CreateTime#%s", i + 1, contextStr);
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"android_add_server_list", contextStr);
				contextStr = serversInfoObject.getString("Address");
				contextStr = String.format(Locale.getDefault(), "%d#Address#%s",
						i + 1, contextStr);
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"android_add_server_list", contextStr);
				contextStr = serversInfoObject.getString("Recommend");
				contextStr = String.format(Locale.getDefault(),
						"%d#Recommend#%s", i + 1, contextStr);
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"android_add_server_list", contextStr);

			}
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
					"on_server_list_finish",
					String.format("%d", num));
		} catch (JSONException e) {
			e.printStackTrace();
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
					"on_server_list_finish", "0");
		}
	}

	/**
	 * The result is delivered to Lua by onCommandResult.
	 */
	public static void checkActivationCode(String Code) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("code", Code);
		getInstance().platform.submitCommand(Constants.CMD_ACTIVATION_CODE, param);
	}

	@Override
	public void onDataConfigureResult(int result, int cmd, final String data) {
		
		switch (cmd) {
		case Constants.DATA_ACCOUNT_LIST: {
			Log.i("onDataConfigureResult", "账号列表："+data);
			if(TextUtils.equals("ACCOUNT_LIST_EMPTY", data)){
			}	
		}
			break;
		case Constants.DATA_MESSAGE: {
			Log.i("onDataConfigureResult", "系统公告："+data);
			String announcement;
			// Empty data, or data equal to the fixed not-found literal, is used as-is; any other
			// text is read as JSON for its "summary" field, and the raw text is kept if that parse
			// fails. Only a non-empty announcement reaches Lua, so the literal itself is still
			// shown.
			if(data.equals("")||data.equals("没有找到消息")){
				announcement = data;
			}else{
				try {
					JSONObject jsonObject = new JSONObject(data);
					announcement = jsonObject.getString("summary");
				} catch (JSONException e) {
					announcement = data;
					e.printStackTrace();
				}
			}
		
			if(!announcement.equals(""))
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
					"information_announcement", announcement);
		}
			break;
		case Constants.DATA_SERVERLIST: {
			Log.i("onDataConfigureResult", "服务器列表"+result);
			onRequestServerListResult(result, data);
		}
			break;
		case Constants.DATA_PAY_ORDERID:
			if (payDataListener != null)
				payDataListener.onPayOrderResult(result, data);
			break;
		}
	}

	/**
	 * On success the listener hears first. The platform's server id then replaces chooseserver,
	 * and Lua receives "userId,serverId", for example "1024,3". On failure the message is shown as
	 * a toast and isLogin is cleared; any other result code leaves isLogin unchanged.
	 */
	public void onPlatformLoginResult(int result, int type, final String msg) {

		if (isThirdLogin) {
			isThirdLogin = false;
		}
		LogUtil.log(TAG, "login code=%d", result);
		Log.i("onPlatformLoginResult", result + "");
		switch (result) {
		case Constants.SUCCESS:

			if (listener != null) {
				listener.onLoginFinish(true);
			}
			UserInfo userInfo = platform.getUserInfo();
			int userId = userInfo.getUserID();
			String userId1 = userInfo.getStringUserID();
			String username = userInfo.getUserName();
			String NickName = userInfo.getNickName();
			int ServerID = userInfo.getServerID();

			Log.i("onPlatformLoginResult", "userId:" + userId + "userId1:"
					+ userId1 + "username:" + username + "NickName:" + NickName
					+ "ServerID:" + ServerID);
			chooseserver = ServerID;
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
					"on_login_united_platform_success", userId + ","+ServerID);
			isLogin = true;
	
			break;
		case Constants.FAILURE:
			Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
			if (listener != null)
				listener.onLoginFinish(false);
			isLogin = false;

			break;
		}
	}

	/**
	 * Posts to the UI thread before calling into Lua. Lua receives only the result code as text;
	 * msg is not passed on.
	 */
	public void onPaymentResult(final int resultCode, String msg) {
		Log.i("onPaymentResult", resultCode + "");

		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
						"on_inAppPurchases", resultCode + "");

			}
		});

	}

	/**
	 * Only activation-code results are forwarded to Lua, as the result code in text; other
	 * commands are logged and dropped.
	 */
	public void onCommandResult(int result, int cmd, final String data) {
		Log.i("onCommandResult", result + "");
		if (cmd == Constants.CMD_ACTIVATION_CODE) {
			Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(
					"on_checkActivationCodes", result + "");
		}
	}

    /**
     * Starts false and is changed only by initupdate, which keeps the last value whenever the
     * "jidi" parameter is empty.
     */
    private boolean isEnableUpdate = false;

}
