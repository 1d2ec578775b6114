/*
 * Sends account, login, command and data-sync requests through HttpRequestAgent and turns their
 * asynchronous answers into listener callbacks on the main thread. Each entry method tags its
 * request with a context ID. receiveData, timeoutNotify and errorNotify switch on that ID, update
 * the Platform's state, and post a Message whose what picks the listener and whose arg1, arg2 and
 * obj carry the status, the subtype and the text. Several entry points first call
 * trySyncServerTime. If server time is not yet synchronized, they store an action ID and its
 * parameters instead of sending, and the sync answer makes resumeAction replay that request once
 * and then clear it. Only one pending action is held, so a second deferred call made before the
 * sync answers replaces the first.
 */
package cn.syrerel.platform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.syrerel.platform.http.DataHandler;
import cn.syrerel.platform.http.DataListener;
import cn.syrerel.platform.listener.LoginProcessListener;
import cn.syrerel.platform.util.DeviceUtil;
import cn.syrerel.platform.util.EvpUtil;
import cn.syrerel.platform.util.LogUtil;

import java.util.HashMap;

/**
 * Serves both as the DataListener passed to every request and as the callback of its own
 * main-looper Handler, so results that come back on any thread end up in handleMessage on the main
 * thread.
 */
public class BackgroundTask implements DataListener, Handler.Callback {
	private static final String TAG = "BackgroundTask";
	
	/**
	 * Action IDs name the request that resumeAction replays after a time sync; ACTIONID_NULL (0)
	 * means nothing is pending, and resumeAction restores it after every run.
	 */
	private static final int ACTIONID_NULL = 0;
	private static final int ACTIONID_LOGIN = 1;
	private static final int ACTIONID_GUEST_LOGIN = 2;
	private static final int ACTIONID_3SDK_LOGIN = 3;
	private static final int ACTIONID_LOGIN_MERGER = 4;
	private static final int ACTIONID_PHONE_REG_SMS = 5;
	private static final int ACTIONID_FIND_PWD_SMS = 6;
	private static final int ACTIONID_FIND_PWD_EMAIL = 7;
	private static final int ACTIONID_DUOLE_LOGIN = 8;
	
	// 上下文类型ID
	private static final int CONTEXTID_LOGIN = 2;
	/**
	 * Context IDs go out with each request and come back through dataHandler.getContextId();
	 * receiveData dispatches on them alone, so they must stay unique. The values 1 to 24 are each
	 * used exactly once, though not in declaration order (CONTEXTID_SYNCTIME is 1).
	 */
	private static final int CONTEXTID_LOGIN_GUEST = 3;
	private static final int CONTEXTID_SYNCTIME = 1;
	private static final int CONTEXTID_LOGIN_3SDK = 4;
	private static final int CONTEXTID_LOGIN_MERGER = 6;
	
	private static final int CONTEXTID_LOGIN_WEBVIEW = 5;
	private static final int CONTEXTID_PHONE_REG = 8;
	private static final int CONTEXTID_BIND_PHONE_SMS = 10;
	private static final int CONTEXTID_BIND_PHONE = 11;
	private static final int CONTEXTID_FIND_PWD_SMS = 12;
	private static final int CONTEXTID_FIND_PWD = 13;
	private static final int CONTEXTID_FIND_PWD_EMAIL = 14;
	private static final int CONTEXTID_PHONE_REG_SMS = 7;
	private static final int CONTEXTID_CHANGE_PWD = 9;
	private static final int CONTEXTID_DATA_ACCOUNTLIST = 16;
	private static final int CONTEXTID_DATA_SERVERLIST = 15;
	private static final int CONTEXTID_DATA_GETORDERID = 17;
	private static final int CONTEXTID_DATA_MESSAGE = 18;
	private static final int CONTEXTID_DATA_ONLINECONFIG = 19;
	private static final int CONTEXTID_LOGIN_DUOLE = 23;
	private static final int CONTEXTID_DATA_APPRECOMMEND = 20;
	private static final int CONTEXTID_DATA_APPVERSION = 21;
	private static final int CONTEXTID_DATA_APPRESVERSION = 22;
	private static final int CONTEXTID_ACTIVATION_SUBMIT = 24;
	
	// 消息ID
	private static final int HANDLERID_TOAST = 0;
	/**
	 * Each of these values, used as msg.what, selects one branch of handleMessage: HANDLERID_TOAST
	 * only shows text, and the others each call one listener.
	 */
	private static final int HANDLERID_NETERROR = 1;
	private static final int HANDLERID_LOGIN = 2;
	private static final int HANDLERID_LOGIN_WEBVIEW = 3;
	private static final int HANDLERID_COMMAND = 4;
	private static final int HANDLERID_DATA_CONFIG = 5;
	
	// 任务参数的键
	private static final String HASH_KEY_ACCOUNT = "account";
	/**
	 * Keys into actionParam; the literals "password", "phone" and "email" are used in the same map
	 * and must match between the storing call and resumeAction.
	 */
	private static final String HASH_KEY_SDKTYPE = "sdkType";
	private static final String HASH_KEY_PARAMS = "params";
	private static final String HASH_KEY_VERIFY = "verify";
	
	/**
	 * Owner whose listeners receive results and whose user, session and account state is read and
	 * updated here.
	 */
	private Platform platform;
	
	// 时间同步完毕后，执行的任务类型ID
	private int actionId;
	// 任务所需的参数
	private HashMap<String, Object> actionParam;
	
	// 是否保存登录信息
	private boolean saveLogindAccount;
	
	/**
	 * Bound to the main looper with this object as callback, so every sendToTarget below runs
	 * handleMessage on the main thread.
	 */
	private Handler handler;
	
	/**
	 * One-shot listener set by loginWebview; it is nulled after its first result, so each
	 * loginWebview call gets at most one callback.
	 */
	private LoginProcessListener loginTempListener;
	
	/**
	 * saveLogindAccount starts true and only sdkLogin sets it false.
	 */
	BackgroundTask(Platform platform)
	{
		this.platform = platform;
		this.saveLogindAccount = true;
		this.handler = new Handler(Looper.getMainLooper(), this);
	}
	
	
	/**
	 * Runs on the main thread. arg1 is the status, arg2 the subtype and obj optional text. A
	 * missing listener drops the result silently, and true is always returned so the Handler does
	 * no further handling.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what)
		{
		case HANDLERID_TOAST:
		{
			String message = (String)msg.obj;
			// Context may still be null before initialization; the toast is then skipped, and so
			// is an empty message.
			Context context = RuntimeData.getInstance().context;
			if(context != null && !TextUtils.isEmpty(message)) {
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case HANDLERID_LOGIN:
		{
			if(platform.loginProcessListener != null) {
				platform.loginProcessListener.onPlatformLoginResult(msg.arg1, msg.arg2, (String)msg.obj);
			}
			break;
		}
		case HANDLERID_LOGIN_WEBVIEW:
		{
			// Nulled after delivery so that a later result cannot reach the same caller twice.
			if(loginTempListener != null)
			{
				loginTempListener.onPlatformLoginResult(msg.arg1, msg.arg2, (String)msg.obj);
				loginTempListener = null;
			}
			break;
		}
		case HANDLERID_COMMAND:
		{
			if(platform.commandListener != null) {
				platform.commandListener.onCommandResult(msg.arg1, msg.arg2, (String)msg.obj);
			}
			break;
		}
		case HANDLERID_DATA_CONFIG:
		{
			if(platform.dataConfigureListener != null) {
				platform.dataConfigureListener.onDataConfigureResult(msg.arg1, msg.arg2, (String)msg.obj);
			}
			break;
		}
		case HANDLERID_NETERROR:
		{
			Context context = RuntimeData.getInstance().context;
			if(context != null) {
				// A TIMEOUT arg2 selects the timeout text; any other code shows the general
				// network error.
				Toast.makeText(context, msg.arg2 == Constants.TIMEOUT ? R.string._98_toast_network_timeout : R.string._98_toast_network_error, Toast.LENGTH_SHORT).show();
			}
			int errorCode = msg.arg2;
			// arg1 为请求类型
			switch(msg.arg1)
			{
			// The error code becomes the status, with subtype 0 and no text; request types not
			// listed here get only the toast.
			case Constants.REQUEST_LOGIN:
				if(platform.loginProcessListener != null) {
					platform.loginProcessListener.onPlatformLoginResult(errorCode, 0, null);
				}
				break;
				
			case Constants.REQUEST_DATA:
				if(platform.dataConfigureListener != null) {
					platform.dataConfigureListener.onDataConfigureResult(errorCode, 0, null);
				}
				break;
				
			case Constants.REQUEST_CMD:
				if(platform.commandListener != null) {
					platform.commandListener.onCommandResult(errorCode, 0, null);
				}
				break;
			}
			break;
		}
		}
		return true;
	}


	/**
	 * Logs the raw response, then posts one message per known context ID. Unknown IDs are ignored.
	 */
	@Override
	public void receiveData(DataHandler dataHandler) {
		if(dataHandler != null) {
			LogUtil.log(TAG, dataHandler.getResponseString());
			
			final int contextId = dataHandler.getContextId();
			switch(contextId)
			{
			case CONTEXTID_LOGIN:
			case CONTEXTID_LOGIN_GUEST:
			case CONTEXTID_LOGIN_3SDK:
			case CONTEXTID_LOGIN_MERGER:
			case CONTEXTID_PHONE_REG:
			case CONTEXTID_LOGIN_DUOLE:
			{
				Message msg = handler.obtainMessage(HANDLERID_LOGIN);
				if(dataHandler.isSuccess()) {
					// The save flag is true for every login context except 3SDK, which uses
					// saveLogindAccount. For example, a guest login passes true, while a 3SDK
					// answer after sdkLogin has run passes false.
					platform.setLoginUserInfoData(dataHandler, saveLogindAccount || contextId != CONTEXTID_LOGIN_3SDK);
					msg.arg1 = Constants.SUCCESS;
				}
				else {
					msg.obj = dataHandler.getErrorMsg("登录失败");
					msg.arg1 = Constants.FAILURE;
				}
				msg.arg2 = (contextId == CONTEXTID_LOGIN_3SDK) ? Constants.LOGIN_THIRD : Constants.LOGIN_PLATFORM; // 第三方SDK登录为2，其余为1
				msg.sendToTarget();
				break;
			}
			case CONTEXTID_LOGIN_WEBVIEW:
			{
				Message msg = handler.obtainMessage(HANDLERID_LOGIN_WEBVIEW);
				if(dataHandler.isSuccess()) {
					// User info is always stored with false here. HANDLERID_LOGIN_WEBVIEW routes
					// the result only to loginTempListener, not to the platform's login listener.
					platform.setLoginUserInfoData(dataHandler, false);
					msg.arg1 = Constants.SUCCESS;
				}
				else {
					msg.obj = dataHandler.getErrorMsg("登录失败");
					msg.arg1 = Constants.FAILURE;
				}
				msg.arg2 = Constants.LOGIN_PLATFORM;
				msg.sendToTarget();
				break;
			}
			case CONTEXTID_DATA_ACCOUNTLIST:
			{
				Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
				if(dataHandler.isSuccess()) {
					// On success the array is stored and obj stays null. On failure obj carries
					// getErrorSign() rather than an error message, unlike the other data branches.
					platform.setAccountListData(dataHandler.getDataArray());
					msg.arg1 = Constants.SUCCESS;
				}
				else {
					msg.obj = dataHandler.getErrorSign();
					msg.arg1 = Constants.FAILURE;
				}
				msg.arg2 = Constants.DATA_ACCOUNT_LIST;
				msg.sendToTarget();
				break;
			}
			case CONTEXTID_DATA_APPVERSION:
			{
				Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
				if(dataHandler.isSuccess()) {
					msg.obj = dataHandler.getDataString();
					msg.arg1 = Constants.SUCCESS;
				}
				else {
					msg.obj = dataHandler.getErrorMsg("获取升级配置失败");
					msg.arg1 = Constants.FAILURE;
				}
				msg.arg2 = Constants.DATA_VERSION_UPDATE;
				msg.sendToTarget();
				break;
			}
			case CONTEXTID_DATA_APPRECOMMEND:
			{
				Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
				if(dataHandler.isSuccess()) {
					msg.obj = dataHandler.getDataString();
					msg.arg1 = Constants.SUCCESS;
				}
				else {
					msg.obj = dataHandler.getErrorMsg("获取应用列表失败");
					msg.arg1 = Constants.FAILURE;
				}
				msg.arg2 = Constants.DATA_APP_LIST;
				msg.sendToTarget();
				break;
			}
			case CONTEXTID_DATA_APPRESVERSION:
			{
				Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
				if(dataHandler.isSuccess()) {
					msg.obj = dataHandler.getDataString();
					msg.arg1 = Constants.SUCCESS;
				}
				else {
					msg.obj = dataHandler.getErrorMsg("获取升级配置失败");
					msg.arg1 = Constants.FAILURE;
				}
				msg.arg2 = Constants.DATA_RES_VERSION;
				msg.sendToTarget();
				break;
			}
			case CONTEXTID_SYNCTIME:
			{
				// The server time is recorded whether or not the answer succeeded. The account
				// list is then requested if empty, and the deferred action is replayed. No
				// listener message is posted for the sync itself.
				RuntimeData.getInstance().receiveServerTime(dataHandler);
				this.syncDataConfig(Constants.DATA_ACCOUNT_LIST, null);
				this.resumeAction();
				break;
			}
			case CONTEXTID_BIND_PHONE:
			case CONTEXTID_BIND_PHONE_SMS:
			case CONTEXTID_FIND_PWD_SMS:
			case CONTEXTID_FIND_PWD:
			case CONTEXTID_FIND_PWD_EMAIL:
			case CONTEXTID_PHONE_REG_SMS:
			case CONTEXTID_ACTIVATION_SUBMIT:
			{
				Message msg = handler.obtainMessage(HANDLERID_COMMAND);
				if(dataHandler.isSuccess()) {
					msg.arg1 = Constants.SUCCESS;
				}
				else {
					msg.obj = dataHandler.getErrorMsg("请求失败");
					msg.arg1 = Constants.FAILURE;
				}
				
				// arg2 为对应的命令类型
				switch(contextId)
				{
				case CONTEXTID_BIND_PHONE_SMS:
					msg.arg2 = Constants.CMD_BIND_PHONE_SMS;
					break;
				case CONTEXTID_BIND_PHONE:
					msg.arg2 = Constants.CMD_BIND_PHONE;
					break;
				case CONTEXTID_FIND_PWD_SMS:
					msg.arg2 = Constants.CMD_FIND_PWD_SMS;
					break;
				case CONTEXTID_FIND_PWD:
					msg.arg2 = Constants.CMD_FIND_PWD;
					break;
				case CONTEXTID_FIND_PWD_EMAIL:
					msg.arg2 = Constants.CMD_FIND_PWD_EMAIL;
					break;
				case CONTEXTID_PHONE_REG_SMS:
					msg.arg2 = Constants.CMD_PHONE_REG_SMS;
					break;
				case CONTEXTID_ACTIVATION_SUBMIT:
					msg.arg2 = Constants.CMD_ACTIVATION_CODE;
					break;
				}
				msg.sendToTarget();
				break;
			}
			case CONTEXTID_CHANGE_PWD:
			{
				Message msg = handler.obtainMessage(HANDLERID_COMMAND);
				if(dataHandler.isSuccess()) {
					// The new password is read from the request's own "newpwd" parameter, not from
					// the response, and is stored only when the change succeeded.
					String newPassword = dataHandler.getRequestParam("newpwd");
					platform.updateLoginedUserPassword(newPassword);
					msg.arg1 = Constants.SUCCESS;
				}
				else {
					msg.obj = dataHandler.getErrorMsg("密码修改失败");
					msg.arg1 = Constants.FAILURE;
				}
				msg.arg2 = Constants.CMD_CHANGE_PWD;
				msg.sendToTarget();
				break;
			}
			case CONTEXTID_DATA_GETORDERID:
			{
				Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
				if(dataHandler.isSuccess()) {
					// obj is the response's "OrderID" string, delivered under DATA_PAY_ORDERID.
					msg.obj = dataHandler.getString("OrderID");
					msg.arg1 = Constants.SUCCESS;
				}
				else {
					msg.obj = dataHandler.getErrorMsg("获取订单失败");
					msg.arg1 = Constants.FAILURE;
				}
				msg.arg2 = Constants.DATA_PAY_ORDERID;
				msg.sendToTarget();
				break;
			}
			case CONTEXTID_DATA_ONLINECONFIG:
			{
				// A failed online-config answer posts nothing, so the listener hears only success,
				// with obj null.
				if(dataHandler.isSuccess()) {
					platform.updateOnlineConfig(dataHandler);
					Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
					msg.arg1 = Constants.SUCCESS;
					msg.arg2 = Constants.DATA_ONLINE_CONFIG;
					msg.sendToTarget();
				}
				break;
			}
			case CONTEXTID_DATA_MESSAGE:
			{
				Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
				if(dataHandler.isSuccess()) {
					msg.obj = dataHandler.getDataString();
					msg.arg1 = Constants.SUCCESS;
				}
				else {
					msg.obj = dataHandler.getErrorMsg("获取公告失败");
					msg.arg1 = Constants.FAILURE;
				}
				msg.arg2 = Constants.DATA_MESSAGE;
				msg.sendToTarget();
				break;
			}
			case CONTEXTID_DATA_SERVERLIST:
			{
				Message msg = handler.obtainMessage(HANDLERID_DATA_CONFIG);
				if(dataHandler.isSuccess()) {
					msg.obj = dataHandler.getDataString();
					msg.arg1 = Constants.SUCCESS;
				}
				else {
					msg.obj = dataHandler.getErrorMsg("获取服务器列表失败");
					msg.arg1 = Constants.FAILURE;
				}
				msg.arg2 = Constants.DATA_SERVERLIST;
				msg.sendToTarget();
				break;
			}
			default:
				break;
			}
		}
	}
	
	/**
	 * The webview login is answered directly on the thread that reports the timeout, not through
	 * the handler. Every other context posts HANDLERID_NETERROR with the request type in arg1 and
	 * TIMEOUT in arg2.
	 */
	@Override
	public void timeoutNotify(DataHandler dataHandler) {
		if(dataHandler != null) {
			final int contextId = dataHandler.getContextId();
			switch(contextId)
			{
			case CONTEXTID_LOGIN_WEBVIEW:
				if(loginTempListener != null) {
					loginTempListener.onPlatformLoginResult(Constants.TIMEOUT, Constants.LOGIN_PLATFORM, null);
					loginTempListener = null;
				}
				break;
				
			default:
			{
				Message msg = handler.obtainMessage(HANDLERID_NETERROR);
				msg.arg1 = dataHandler.getRequestType();
				msg.arg2 = Constants.TIMEOUT;
				msg.sendToTarget();
				break;
			}
			}
		}
	}

	/**
	 * Same routing as timeoutNotify, but with ERROR as the status.
	 */
	@Override
	public void errorNotify(DataHandler dataHandler) {
		if(dataHandler != null) {
			final int contextId = dataHandler.getContextId();
			switch(contextId)
			{
			case CONTEXTID_LOGIN_WEBVIEW:
				if(loginTempListener != null) {
					loginTempListener.onPlatformLoginResult(Constants.ERROR, Constants.LOGIN_PLATFORM, null);
					loginTempListener = null;
				}
				break;
				
			default:
			{
				Message msg = handler.obtainMessage(HANDLERID_NETERROR);
				msg.arg1 = dataHandler.getRequestType();
				msg.arg2 = Constants.ERROR;
				msg.sendToTarget();
				break;
			}
			}
		}
	}
	
	// 通过主线程Handler显示toast
	void toast(String message) {
		// Callable from any thread; the Toast itself is built in handleMessage on the main looper.
		Message msg = handler.obtainMessage(HANDLERID_TOAST, message);
		msg.sendToTarget();
	}
	
	/**
	 * The string is resolved at call time; with no context nothing is queued.
	 */
	void toast(int resId) {
		Context context = RuntimeData.getInstance().context;
		if(context != null) {
			toast(context.getString(resId));
		}
	}
	
	
	// 初始化服务器时间
	void initServerTime() {
		// ACTIONID_NULL means the sync answer replays nothing, but it still triggers the
		// account-list sync.
		this.trySyncServerTime(ACTIONID_NULL, null);
	}
	
	
	// 尝试同步时间;返回true表示需要同步时间
	boolean trySyncServerTime(int _actionId, HashMap<String, Object> _actionParam) {
		// Returns true when the request has been deferred, so callers send nothing now. For
		// example, accountLogin before a sync stores ACTIONID_LOGIN with its map, returns false to
		// its caller, and the sync answer later makes resumeAction send requestLogin.
		boolean result;
		if(RuntimeData.getInstance().isSynchronizedTime()) {
			result = false;
		}
		else {
			// Every unsynchronized call sends another sync request and overwrites any pending
			// action. If the sync fails, resumeAction does not run and the stored action waits for
			// a later successful sync.
			HttpRequestAgent.syncServerTime(CONTEXTID_SYNCTIME, this);
			this.actionParam = _actionParam;
			this.actionId = _actionId;
			result = true;
		}
		return result;
	}
	
	// 同步服务器列表
	void syncServerList(boolean sandbox) {
		// Not gated by the time sync.
		HttpRequestAgent.syncServerList(sandbox, CONTEXTID_DATA_SERVERLIST, this);
	}
	
	// 游客登录
	boolean guestLogin() {
		// Returns true only when the request was sent now; false means it was deferred, not
		// refused. The saved guest password is read when the request is actually sent, both here
		// and in resumeAction.
		boolean result;
		if(this.trySyncServerTime(ACTIONID_GUEST_LOGIN, null)) {
			result = false;
		}
		else {
			String guestPassword = platform.getSavedGuestPassword();
			
			HttpRequestAgent.requestGuestLogin(guestPassword, CONTEXTID_LOGIN_GUEST, this);
			result = true;
		}
		return result;
	}
	
	// 帐号登录
	boolean accountLogin(String userName, String password)
	{
		// The map is built before the check because trySyncServerTime needs it when it defers.
		HashMap<String, Object> actionParam = new HashMap<String, Object>(2);
		actionParam.put(HASH_KEY_ACCOUNT, userName);
		actionParam.put("password", password);
		
		boolean result;
		if(this.trySyncServerTime(ACTIONID_LOGIN, actionParam)) {
			result = false;
		}
		else {
			HttpRequestAgent.requestLogin(userName, password, CONTEXTID_LOGIN, this);
			result = true;
		}
		return result;
	}

	// 合并帐号
	boolean accountMerge(String userName, String password)
	{
		HashMap<String, Object> actionParam = new HashMap<String, Object>(2);
		actionParam.put(HASH_KEY_ACCOUNT, userName);
		actionParam.put("password", password);
		
		boolean result;
		if(this.trySyncServerTime(ACTIONID_LOGIN_MERGER, actionParam)) {
			result = false;
		}
		else {
			HttpRequestAgent.requestLoginMerge(userName, password, CONTEXTID_LOGIN_MERGER, this);
			result = true;
		}
		return result;
	}
	
	// 手机注册
	void phoneReg(String phone, String code, String password)
	{
		// Sent directly, without the time-sync gate or a stored action.
		HttpRequestAgent.requestPhoneReg(phone, code, password, CONTEXTID_PHONE_REG, this);
	}
	
	// 多乐帐号登录
	void duoleLogin(String userName, String password, boolean verify)
	{
		// verify is stored as a boxed Boolean for resumeAction. The method returns nothing, so a
		// deferred request cannot be told from one sent now.
		HashMap<String, Object> actionParam = new HashMap<String, Object>(3);
		actionParam.put(HASH_KEY_VERIFY, verify);
		actionParam.put(HASH_KEY_ACCOUNT, userName);
		actionParam.put("password", password);
	
		if(!this.trySyncServerTime(ACTIONID_DUOLE_LOGIN, actionParam)) {
			HttpRequestAgent.requestDuoleLogin(userName, password, verify, CONTEXTID_LOGIN_DUOLE, this);
		}
	}
	
	// 网页登录
	void loginWebview(LoginProcessListener _listener) {
		// Replaces any earlier one-shot listener, so only the newest caller is answered. The
		// stored credentials in platform.userInfo are resent without the time-sync gate.
		loginTempListener = _listener;
		
		UserInfo data = platform.userInfo;
		String currentUserName = data.getUserName();
		String currentPassword = data.getPassword();

		// 执行登录
		HttpRequestAgent.requestLogin(currentUserName, currentPassword, CONTEXTID_LOGIN_WEBVIEW, this);
	}
	
	// 3SDK登录
	// sdkType = [渠道类型]；params = [渠道参数]，数据类型都是字符串
	// resume = [是否是恢复] true，表示从同步服务器时间后恢复该请求的；false表示新的请求
	void sdkLogin(int sdkType, HashMap<String, String> params, boolean resume)
	{
		// Checked before the resume flag, so a replayed call with empty params throws too.
		if(params == null || params.isEmpty()) {
			throw new RuntimeException("params is null");
		}
		
		boolean needSyncTime = false;
		// resumeAction passes resume=true, which skips the sync check so that a replay cannot
		// defer itself again.
		if(!resume) {
			HashMap<String, Object> actionParam = new HashMap<String, Object>(2);
			actionParam.put(HASH_KEY_SDKTYPE, sdkType);
			actionParam.put(HASH_KEY_PARAMS, params);
			needSyncTime = this.trySyncServerTime(ACTIONID_3SDK_LOGIN, actionParam);
		}
		
		if(!needSyncTime) {
			// Only third-party SDK login answers read it; the other logins save the account.
			this.saveLogindAccount = false;
			switch(sdkType)
			{
			// Each branch reads its own keys from params. A missing key gives null from
			// HashMap.get, and that null is passed on to the request.
			case Constants.SDK_MOBILE_GAME:
				HttpRequestAgent.requestMobileGameLogin(params.get("uid"), "", CONTEXTID_LOGIN_3SDK, this);
				break;
			case Constants.SDK_360:
				HttpRequestAgent.request360Login(params.get("token"), CONTEXTID_LOGIN_3SDK, this);
				break;
			case Constants.SDK_UC:
				HttpRequestAgent.requestUCLogin(params.get("sid"), CONTEXTID_LOGIN_3SDK, this);
				break;
			case Constants.SDK_XIAOMI:
				HttpRequestAgent.requestXiaoMiLogin(params.get("uid"), params.get("session"), CONTEXTID_LOGIN_3SDK, this);
				break;
			case Constants.SDK_OPPO:
				HttpRequestAgent.requestOppoLogin(params.get("token"), params.get("tokenSecret"), CONTEXTID_LOGIN_3SDK, this);
				break;
			case Constants.SDK_KK:
				HttpRequestAgent.requestKKLogin(params.get("uid"), params.get("token"), CONTEXTID_LOGIN_3SDK, this);
				break;
			case Constants.SDK_DUOKU:
				HttpRequestAgent.requestDuokuLogin(params.get("uid"), params.get("session"), CONTEXTID_LOGIN_3SDK, this);
				break;
			// Huawei and 91 are accepted but send no request here; any unlisted type throws.
			case Constants.SDK_HUAWEI:
				break;
			case Constants.SDK_LENOVO:
				HttpRequestAgent.requestLenovoLogin(params.get("token"), CONTEXTID_LOGIN_3SDK, this);
				break;
			case Constants.SDK_91:
				break;
			default:
				throw new RuntimeException(String.format("login do not suppert the sdkType:%d", sdkType));
			}
		}
	}
	
	// 同步平台数据
	// param 额外参数，没有可置null
	void syncDataConfig(int type, HashMap<String, String> param)
	{
		// Unknown types are ignored and get no callback.
		switch (type) {
		case Constants.DATA_ACCOUNT_LIST:
		{
			// Requested only while no account is stored; after a time sync the request is skipped
			// if accounts already exist.
			if(this.platform.getAccountCount() == 0) {
				HttpRequestAgent.requestAccountList(CONTEXTID_DATA_ACCOUNTLIST, this);
			}
			break;
		}
		case Constants.DATA_APP_LIST:
		{
			HttpRequestAgent.syncAppRecommend(CONTEXTID_DATA_APPRECOMMEND, this);
			break;
		}
		case Constants.DATA_VERSION_UPDATE:
		{
			HttpRequestAgent.syncAppVersion(CONTEXTID_DATA_APPVERSION, this);
			break;
		}
		case Constants.DATA_RES_VERSION:
		{
			// Without non-empty params no request is sent, so no DATA_RES_VERSION callback
			// follows.
			if(param != null && !param.isEmpty()) {
				HttpRequestAgent.syncAppResVersion(param, CONTEXTID_DATA_APPRESVERSION, this);
			}
			break;
		}
		case Constants.DATA_MESSAGE:
		{
			HttpRequestAgent.syncMessage("0", CONTEXTID_DATA_MESSAGE, this);
			break;
		}
		case Constants.DATA_ONLINE_CONFIG:
		{
			HttpRequestAgent.syncOnlineConfig(CONTEXTID_DATA_ONLINECONFIG, this);
			break;
		}
		default:
			break;
		}
	}
	
	// 提交命令
	// param：每个命令类型对应的参数
	void submitCommand(int cmdType, HashMap<String, String> param)
	{
		// param must be non-null for every command that reads it. The bind, change-password and
		// activation commands send only while checkLoginStatus() is true; otherwise nothing is
		// sent and no listener is called. Only the two SMS commands and the email command pass
		// through the time-sync gate.
		switch (cmdType) {
		case Constants.CMD_BIND_PHONE_SMS:
			if(platform.checkLoginStatus()) {
				String phone = param.get("phone");
				HttpRequestAgent.requestBindphoneSms(phone, platform.sessionId, CONTEXTID_BIND_PHONE_SMS, this);
			}
			break;
			
		case Constants.CMD_BIND_PHONE:
			if(platform.checkLoginStatus()) {
				String code = param.get("code");
				HttpRequestAgent.requestBindPhone(code, platform.sessionId, CONTEXTID_BIND_PHONE, this);
			}
			break;
			
		case Constants.CMD_FIND_PWD_SMS:
		{
			String phone = param.get("phone");
			
			HashMap<String, Object> actionParam = new HashMap<String, Object>(1);
			actionParam.put("phone", phone);
			
			if(!this.trySyncServerTime(ACTIONID_FIND_PWD_SMS, actionParam)) {
				HttpRequestAgent.requestFindpwdSms(phone, CONTEXTID_FIND_PWD_SMS, this);
			}
			
			break;
		}
		case Constants.CMD_FIND_PWD:
		{
			String phone = param.get("phone");
			String code = param.get("code");
			String pwd = param.get("password");
			HttpRequestAgent.requestFindpwd(phone, code, pwd, CONTEXTID_FIND_PWD, this);
			break;
		}
		case Constants.CMD_FIND_PWD_EMAIL:
		{
			String email = param.get("email");
			
			HashMap<String, Object> actionParam = new HashMap<String, Object>(1);
			actionParam.put("email", email);
			
			if(!this.trySyncServerTime(ACTIONID_FIND_PWD_EMAIL, actionParam)) {
				HttpRequestAgent.requestFindpwdEmail(email, CONTEXTID_FIND_PWD_EMAIL, this);
			}

			break;
		}
		case Constants.CMD_PHONE_REG_SMS:
		{
			String phone = param.get("phone");
			
			HashMap<String, Object> actionParam = new HashMap<String, Object>(1);
			actionParam.put("phone", phone);
			
			if(!this.trySyncServerTime(ACTIONID_PHONE_REG_SMS, actionParam)) {
				HttpRequestAgent.requestPhoneRegSms(phone, CONTEXTID_PHONE_REG_SMS, this);
			}
			break;
		}
		case Constants.CMD_CHANGE_PWD:
			if(platform.checkLoginStatus()) {
				String oldPassword = platform.userInfo.getPassword();
				// The old password is passed through EvpUtil.encrypt before sending, while the new
				// one is sent as given, and that plain value is what CONTEXTID_CHANGE_PWD later
				// stores.
				oldPassword = EvpUtil.encrypt(1, oldPassword);
				String newPassword = param.get("password");
				String sessionId = platform.sessionId;
				HttpRequestAgent.requestChangepwd(oldPassword, newPassword, sessionId, CONTEXTID_CHANGE_PWD, this);
			}
			break;
			
		case Constants.CMD_ACTIVATION_CODE:
			if(platform.checkLoginStatus()) {
				String code = param.get("code");
				String sessionId = platform.sessionId;
				HttpRequestAgent.requestSubmitActivationCode(code, sessionId, CONTEXTID_ACTIVATION_SUBMIT, this);
			}
			break;
			
		default:
			break;
		}
	}
	
	// 获取支付订单ID
	// params：字符串参数
	void getPayOrderId(int sdkType, HashMap<String, String> params)
	{
		// Every type shares one context ID, so all results arrive as DATA_PAY_ORDERID. Each branch
		// reads the session ID captured above. Unlisted types throw, and the two types that are
		// accepted without a request produce no callback.
		final int contextId = CONTEXTID_DATA_GETORDERID;
		String sessionId = platform.sessionId;
		switch(sdkType)
		{
		case Constants.SDK_MOBILE_MM: // 移动MM支付
			HttpRequestAgent.requestMobileMMPayOrderId(params.get("productid"), sessionId, contextId, this);
			break;
		case Constants.SDK_360:
			HttpRequestAgent.request360PayOrderId(params.get("fee"), params.get("packageid"), sessionId, contextId, this);
			break;
		case Constants.SDK_UC:
			HttpRequestAgent.requestUCPayOrderId(params.get("fee"), params.get("packageid"), sessionId, contextId, this);
			break;
		case Constants.SDK_MOBILE_GAME:
			HttpRequestAgent.requestMobileGamePayOrderId(params.get("consumecode"), sessionId, contextId, this);
			break;
		case Constants.SDK_TELECOM_EGAME: // 电信支付
			HttpRequestAgent.requestTelecomEgamePayOrderId(params.get("fee"), params.get("type"), params.get("packageid"), sessionId, contextId, this);
			break;
		case Constants.SDK_HUAWEI:
		case Constants.SDK_91:
			break;
		case Constants.SDK_LENOVO:
			HttpRequestAgent.requestLenovoPayOrderId(params.get("fee"), params.get("packageid"), sessionId, contextId, this);
			break;
		case Constants.SDK_KK:
			HttpRequestAgent.requestKKPayOrderId(params.get("fee"), params.get("packageid"), sessionId, contextId, this);
			break;
		case Constants.SDK_XIAOMI:
			HttpRequestAgent.requestXiaoMiPayOrderId(params.get("fee"), params.get("packageid"), sessionId, contextId, this);
			break;
		case Constants.SDK_UNICOM_WO: {
			String consumecode = params.get("consumecode");
			// The device IP and Wi-Fi MAC are read at call time; the MAC lookup uses the shared
			// context, which may be null.
			String deviceip = DeviceUtil.getIpAddress();
			String devicemac = DeviceUtil.getMacAddressFromWifi(RuntimeData.getInstance().context);
			HttpRequestAgent.requestUnicomwoPayOrderId(deviceip, devicemac, consumecode, sessionId, contextId, this);
			break;
		}
		case Constants.SDK_DUOKU: // 多酷支付
			HttpRequestAgent.requestDuokuPayOrderId(params.get("fee"), params.get("packageid"), sessionId, contextId, this);
			break;
		case Constants.SDK_OPPO: // OPPO支付
			HttpRequestAgent.requestOppoPayOrderId(params.get("fee"), params.get("packageid"), sessionId, contextId, this);
			break;
		case Constants.SDK_ANZHI: // 安智支付
			HttpRequestAgent.requestAnzhiPayOrderId(params.get("fee"), params.get("packageid"), sessionId, contextId, this);
			break;
		default:
			throw new RuntimeException(String.format("getPayOrderID do not suppert the sdkType:%d", sdkType));
		}
	}
	
	// 恢复请求
	private void resumeAction() {
		// Called only after a time-sync answer. Each case resends the stored request with the same
		// context ID as the direct path, so its answer is handled exactly like an immediate one.
		// Cases whose map is null or empty are skipped.
		switch(actionId)
		{
		case ACTIONID_LOGIN:
		{
			if(actionParam != null && !(actionParam.isEmpty())) {
				String userName = (String)actionParam.get(HASH_KEY_ACCOUNT);
				String password = (String)actionParam.get("password");
				HttpRequestAgent.requestLogin(userName, password, CONTEXTID_LOGIN, this);
			}
			break;
		}
		case ACTIONID_LOGIN_MERGER:
		{
			if(actionParam != null && !(actionParam.isEmpty())) {
				String userName = (String)actionParam.get(HASH_KEY_ACCOUNT);
				String password = (String)actionParam.get("password");
				HttpRequestAgent.requestLoginMerge(userName, password, CONTEXTID_LOGIN_MERGER, this);
			}
			break;
		}
		case ACTIONID_3SDK_LOGIN:
		{
			if(actionParam != null && !(actionParam.isEmpty())) {
				Integer sdkType = (Integer)actionParam.get(HASH_KEY_SDKTYPE);
				@SuppressWarnings("unchecked")
				HashMap<String, String> params = (HashMap<String, String>)actionParam.get(HASH_KEY_PARAMS);
				// resume=true makes sdkLogin send at once instead of storing the action again.
				this.sdkLogin(sdkType.intValue(), params, true);
			}
			break;
		}
		case ACTIONID_GUEST_LOGIN:
		{
			// Needs no stored parameters; the guest password is read fresh.
			String guestPassword = platform.getSavedGuestPassword();
			HttpRequestAgent.requestGuestLogin(guestPassword, CONTEXTID_LOGIN_GUEST, this);
			break;
		}
		case ACTIONID_PHONE_REG_SMS:
		{
			if(actionParam != null && !(actionParam.isEmpty())) {
				String phone = (String)actionParam.get("phone");
				HttpRequestAgent.requestPhoneRegSms(phone, CONTEXTID_PHONE_REG_SMS, this);
			}
			break;
		}
		case ACTIONID_FIND_PWD_SMS:
		{
			if(actionParam != null && !(actionParam.isEmpty())) {
				String phone = (String)actionParam.get("phone");
				HttpRequestAgent.requestFindpwdSms(phone, CONTEXTID_FIND_PWD_SMS, this);
			}
			break;
		}
		case ACTIONID_FIND_PWD_EMAIL:
		{
			if(actionParam != null && !(actionParam.isEmpty())) {
				String email = (String)actionParam.get("email");
				HttpRequestAgent.requestFindpwdEmail(email, CONTEXTID_FIND_PWD_EMAIL, this);
			}
			break;
		}
		case ACTIONID_DUOLE_LOGIN:
		{
			if(actionParam != null && !(actionParam.isEmpty())) {
				Boolean verify = (Boolean)actionParam.get(HASH_KEY_VERIFY);
				String account = (String)actionParam.get(HASH_KEY_ACCOUNT);
				String password = (String)actionParam.get("password");
				HttpRequestAgent.requestDuoleLogin(account, password, verify, CONTEXTID_LOGIN_DUOLE, this);
			}
			break;
		}
		}
		// Cleared for every action ID, matched or not, so a later sync answer such as one from
		// initServerTime does not replay the request again.
		actionParam = null;
		actionId = ACTIONID_NULL;
	}
}
