/*
 * Single entry point that keeps the logged-in user, the session ID, the locally saved accounts and
 * the online config, and forwards login, sync, command and payment calls to a BackgroundTask.
 * initPlatform must run first: it sets up RuntimeData, loads the saved accounts from
 * SharedPreferences and copies the newest one into userInfo. Login answers come back through
 * setLoginUserInfoData and setAccountListData, which update userInfo and the account list and
 * write the list back as a JSON array. Payment and feedback pages open only after a web login
 * succeeds, in a dialog whose WebView reports the outcome from the page address.
 */
package cn.syrerel.platform;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.syrerel.platform.http.DataHandler;
import cn.syrerel.platform.listener.CommandListener;
import cn.syrerel.platform.listener.DataConfigureListener;
import cn.syrerel.platform.listener.LoginProcessListener;
import cn.syrerel.platform.listener.PayProcessListener;
import cn.syrerel.platform.util.LogUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平台SDK入口
 */
public class Platform {
	private static final String TAG = "Platform";
	private static final String PREFS_NAME = "platform_accounts";
	private static final String PREFS_KEY_ACCOUNTS = "accounts";
	
	private static Platform instance;
	
	LoginProcessListener loginProcessListener;
	CommandListener commandListener;
	DataConfigureListener dataConfigureListener;
	/**
	 * getUserInfo returns this same object, so callers see every later login's changes.
	 */
	UserInfo userInfo = new UserInfo();
	/**
	 * Set from the login answer; empty or null means not logged in for checkLoginStatus. Web page
	 * addresses carry it as the session parameter.
	 */
	String sessionId;
	
	private BackgroundTask backgroundTask;
	// 本地保存的帐号，最新的在前；应答在后台线程写入，读写都在本对象上同步
	private ArrayList<AccountBean> accounts = new ArrayList<AccountBean>();
	/**
	 * A later config answer overwrites keys of the same name but never removes old ones.
	 */
	private HashMap<String, String> onlineConfig = new HashMap<String, String>();
	/**
	 * guestLogin() does nothing, and gives no callback, unless this was set to true.
	 */
	private boolean guestLogin;
	private int serverId;
	
	public static Platform getInstance() {
		if(instance == null) {
			instance = new Platform();
		}
		return instance;
	}
	
	private Platform() {
		backgroundTask = new BackgroundTask(this);
	}
	
	public void initPlatform(Activity activity) {
		RuntimeData.getInstance().init(activity);
		loadAccounts();
		// With no saved account, userInfo keeps its defaults: ID 0 and a null name and password.
		if(!accounts.isEmpty()) {
			AccountBean newest = accounts.get(0);
			userInfo.userID = newest.userID;
			userInfo.userName = newest.userName;
			userInfo.password = newest.password;
		}
		// Server time sync starts only after RuntimeData is ready, since requests read its context
		// and serverUrl.
		backgroundTask.initServerTime();
	}
	
	public void registerLoginProcessListener(LoginProcessListener listener) {
		loginProcessListener = listener;
	}
	
	public void registerCommandListener(CommandListener listener) {
		commandListener = listener;
	}
	
	public void registerDataConfigureListener(DataConfigureListener listener) {
		dataConfigureListener = listener;
	}
	
	public void setGuestLogin(boolean enable) {
		guestLogin = enable;
	}
	
	// 登录时写入userInfo的服务器ID
	public void switchServer(int serverId) {
		this.serverId = serverId;
	}
	
	public void loginWithUserInfo() {
		backgroundTask.accountLogin(userInfo.userName, userInfo.password);
	}
	
	public void loginWithAccount(String userName, String password) {
		backgroundTask.accountLogin(userName, password);
	}
	
	/**
	 * Logs in with the saved name and password for that ID; an unknown ID only shows a toast and
	 * starts no request.
	 */
	public void loginWithUserID(int userId) {
		AccountBean account = findAccount(userId);
		if(account != null) {
			backgroundTask.accountLogin(account.userName, account.password);
		}
		else {
			backgroundTask.toast(R.string._98_toast_account_not_found);
		}
	}
	
	public void guestLogin() {
		if(guestLogin) {
			backgroundTask.guestLogin();
		}
	}
	
	public void thirdSdkLogin(int sdkType, HashMap<String, String> params) {
		backgroundTask.sdkLogin(sdkType, params, false);
	}
	
	public void syncServerList(boolean sandbox) {
		backgroundTask.syncServerList(sandbox);
	}
	
	public void syncDataConfig(int type) {
		backgroundTask.syncDataConfig(type, null);
	}
	
	public void submitCommand(int cmdType, HashMap<String, String> param) {
		backgroundTask.submitCommand(cmdType, param);
	}
	
	public void getPayOrderId(int sdkType, HashMap<String, String> params) {
		backgroundTask.getPayOrderId(sdkType, params);
	}
	
	/**
	 * For example, sdkType 3 gives the server address followed by ?sdk=3.
	 */
	public static String getPayOrderNotifyUrl(int sdkType) {
		return RuntimeData.getInstance().serverUrl + "?sdk=" + sdkType;
	}
	
	// 网页支付
	public void webMobilePayWithPackageID(String packageId, Activity activity, PayProcessListener listener) {
		HashMap<String, String> query = new HashMap<String, String>();
		query.put(Constants.PARAM_PACKAGEID, packageId);
		openWebPage(activity, HttpDefine.HTTP_MOBILEPAY_PAY_PACKAGE, query, listener);
	}
	
	public void feedback(Activity activity) {
		openWebPage(activity, HttpDefine.HTTP_SERVICE_FEEDBACK, new HashMap<String, String>(), null);
	}
	
	public UserInfo getUserInfo() {
		return userInfo;
	}
	
	public int getAccountCount() {
		return accounts.size();
	}
	
	public AccountBean getAccountAt(int index) {
		return accounts.get(index);
	}
	
	public String getAppChannel() {
		return RuntimeData.getInstance().appChannel;
	}
	
	public int getAppVersionCode() {
		PackageInfo info = getPackageInfo();
		return info == null ? 0 : info.versionCode;
	}
	
	public String getAppVersion() {
		PackageInfo info = getPackageInfo();
		return info == null ? "" : info.versionName;
	}
	
	// 登录成功，记录用户信息；save为true时保存帐号
	synchronized void setLoginUserInfoData(DataHandler dataHandler, boolean save) {
		// A non-empty Password in the answer wins and is written to the guest file. Otherwise the
		// password sent in the request is kept, so an account login stores what the user typed.
		String password = dataHandler.getString("Password");
		if(TextUtils.isEmpty(password)) {
			password = dataHandler.getRequestParam(Constants.PARAM_PASSWORD);
		}
		else {
			// 只有游客登录的应答带密码
			saveGuestPassword(password);
		}
		// getString returns an empty string when UserID is missing, and parseInt then throws
		// NumberFormatException before any field changes.
		userInfo.userID = Integer.parseInt(dataHandler.getString("UserID"));
		userInfo.userName = dataHandler.getString("UserName");
		userInfo.nickName = dataHandler.getString("NickName");
		userInfo.password = password;
		// Records the server chosen by switchServer before this login.
		userInfo.serverID = serverId;
		sessionId = dataHandler.getString("SessionID");
		
		if(save) {
			// Index 0 puts this account first, so the next initPlatform restores it. For example,
			// [A, B] followed by a login as B gives [B, A].
			putAccount(0, userInfo.userID, userInfo.userName, password);
			saveAccounts();
		}
	}
	
	// 保存服务器上本设备的帐号
	synchronized void setAccountListData(JSONArray array) {
		for(int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Server accounts go after the local ones, and a duplicate ID moves to the end with
			// the server's name and password. For example, [A, B, C] plus B gives index 3; B is
			// removed, the index becomes min(3, 2) = 2, and the list is [A, C, B].
			putAccount(accounts.size(), item.optInt("UserID"), item.optString("UserName"), item.optString("Password"));
		}
		saveAccounts();
	}
	
	synchronized void updateLoginedUserPassword(String password) {
		userInfo.password = password;
		// Only a saved account with the current user ID is changed and written; otherwise only
		// userInfo changes.
		AccountBean account = findAccount(userInfo.userID);
		if(account != null) {
			account.password = password;
			saveAccounts();
		}
	}
	
	void updateOnlineConfig(DataHandler dataHandler) {
		try {
			// getDataString gives an empty string when data is missing, and the JSONObject
			// constructor rejects that; the exception is logged and the config stays as it was.
			JSONObject data = new JSONObject(dataHandler.getDataString());
			Iterator<String> keys = data.keys();
			while(keys.hasNext()) {
				String key = keys.next();
				// optString turns numbers and nested objects into text, so every value is stored
				// as a string.
				onlineConfig.put(key, data.optString(key));
			}
		} catch (JSONException e) {
			LogUtil.log(e);
		}
	}
	
	// 没有保存过游客密码时为""
	String getSavedGuestPassword() {
		try {
			// FileNotFoundException is caught before IOException, so a missing guest file gives an
			// empty string without a log entry.
			return HttpRequestAgent.readText(RuntimeData.getInstance().context.openFileInput(Constants.GUEST_DATA_FILE));
		} catch (FileNotFoundException e) {
			return "";
		} catch (IOException e) {
			LogUtil.log(e);
			return "";
		}
	}
	
	boolean checkLoginStatus() {
		if(!TextUtils.isEmpty(sessionId)) {
			return true;
		}
		backgroundTask.toast(R.string._98_toast_not_login);
		return false;
	}
	
	private void saveGuestPassword(String password) {
		try {
			// MODE_PRIVATE replaces the file, so only the latest guest password is kept.
			FileOutputStream out = RuntimeData.getInstance().context.openFileOutput(Constants.GUEST_DATA_FILE, Context.MODE_PRIVATE);
			out.write(password.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			LogUtil.log(e);
		}
	}
	
	private AccountBean findAccount(int userId) {
		for(AccountBean account : accounts) {
			if(account.userID == userId) {
				return account;
			}
		}
		return null;
	}
	
	// 帐号放到index处，已有的同ID帐号先移除
	private void putAccount(int index, int userId, String userName, String password) {
		// A known ID reuses the same AccountBean object, so references held elsewhere see the new
		// name and password.
		AccountBean account = findAccount(userId);
		if(account != null) {
			accounts.remove(account);
			// After the removal the list is one shorter, so an index equal to the old size would
			// be out of range; clamping it to the new size appends instead.
			index = Math.min(index, accounts.size());
		}
		else {
			account = new AccountBean();
			account.userID = userId;
		}
		account.userName = userName;
		account.password = password;
		accounts.add(index, account);
	}
	
	private SharedPreferences getPreferences() {
		return RuntimeData.getInstance().context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	private synchronized void loadAccounts() {
		accounts.clear();
		try {
			// A missing key reads as an empty array.
			JSONArray array = new JSONArray(getPreferences().getString(PREFS_KEY_ACCOUNTS, "[]"));
			for(int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// getInt and getString throw on a missing UserID or UserName, which stops the load
				// and keeps only the accounts read before it. A missing Password becomes an empty
				// string.
				putAccount(accounts.size(), item.getInt("UserID"), item.getString("UserName"), item.optString("Password"));
			}
		} catch (JSONException e) {
			LogUtil.log(e);
		}
	}
	
	/**
	 * Called only from synchronized methods. The whole list is written in order, so position 0
	 * stays the newest account.
	 */
	private void saveAccounts() {
		JSONArray array = new JSONArray();
		try {
			for(AccountBean account : accounts) {
				JSONObject item = new JSONObject();
				item.put("UserID", account.userID);
				item.put("UserName", account.userName);
				// JSONObject.put drops the key for a null password, which then loads back as an
				// empty string.
				item.put("Password", account.password);
				array.put(item);
			}
		} catch (JSONException e) {
			LogUtil.log(e);
		}
		// apply returns at once and writes to disk in the background.
		getPreferences().edit().putString(PREFS_KEY_ACCOUNTS, array.toString()).apply();
	}
	
	private PackageInfo getPackageInfo() {
		Context context = RuntimeData.getInstance().context;
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.log(e);
			return null;
		}
	}
	
	// 先用网页登录刷新会话，成功后在对话框的WebView里打开平台网页；
	// 支付页以success或failure结尾的地址结束支付
	private void openWebPage(final Activity activity, final int service, final HashMap<String, String> query, final PayProcessListener listener) {
		backgroundTask.loginWebview(new LoginProcessListener() {
			@Override
			public void onPlatformLoginResult(int result, int type, String msg) {
				// A failed web login is passed on as a payment result carrying the login message;
				// for feedback the listener is null, so nothing is reported.
				if(result != Constants.SUCCESS) {
					if(listener != null) {
						listener.onPaymentResult(result, msg);
					}
					return;
				}
				Uri.Builder builder = Uri.parse(RuntimeData.getInstance().serverUrl).buildUpon();
				builder.appendQueryParameter("service", String.valueOf(service));
				for(String key : query.keySet()) {
					builder.appendQueryParameter(key, query.get(key));
				}
				builder.appendQueryParameter(Constants.PARAM_SESSION, sessionId);
				final String url = builder.build().toString();
				// Dialog and WebView must be created on the UI thread, and the login callback is
				// not assumed to run there.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showWebDialog(activity, url, listener);
					}
				});
			}
		});
	}
	
	private void showWebDialog(Activity activity, String url, final PayProcessListener listener) {
		final Dialog dialog = new Dialog(activity);
		WebView webView = new WebView(activity);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// WEB_SUCCESS or WEB_FAILURE as the last path segment closes the dialog and
				// reports that result, with the segment as the message. Any other address returns
				// false and loads normally.
				String end = Uri.parse(url).getLastPathSegment();
				int result;
				if(Constants.WEB_SUCCESS.equals(end)) {
					result = Constants.SUCCESS;
				}
				else if(Constants.WEB_FAILURE.equals(end)) {
					result = Constants.FAILURE;
				}
				else {
					return false;
				}
				dialog.dismiss();
				if(listener != null) {
					listener.onPaymentResult(result, end);
				}
				return true;
			}
		});
		dialog.setContentView(webView);
		dialog.show();
		// shouldOverrideUrlLoading is not called for this first loadUrl, only for later navigation
		// from the page.
		webView.loadUrl(url);
		LogUtil.log(TAG, "open %s", url);
	}
}
