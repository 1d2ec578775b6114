/*
 * Builds form-encoded POST requests to the platform server and hands back JSON answers. Each
 * public static method names a service number and a request type, and passes its fields as
 * name/value pairs to send. send packs them into a map, wraps them in a DataHandler and queues the
 * work on one shared worker thread. The worker adds the service, time, channel and device fields,
 * posts the body through post, parses the answer into the DataHandler and then calls exactly one
 * DataListener method. Requests run one at a time in the order they were queued, and every
 * callback arrives on that worker thread, not on the caller's.
 */
package cn.syrerel.platform;

import android.provider.Settings;

import cn.syrerel.platform.http.DataHandler;
import cn.syrerel.platform.http.DataListener;
import cn.syrerel.platform.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * 平台http请求：表单POST到平台服务器，应答为JSON
 */
class HttpRequestAgent {
	private static final String TAG = "HttpRequestAgent";
	/**
	 * Connect and read timeouts, in milliseconds; either one running out ends in timeoutNotify
	 * rather than errorNotify.
	 */
	private static final int TIMEOUT = 10000;
	
	// 请求按顺序在同一个后台线程上逐个执行
	private static final ExecutorService executor = Executors.newSingleThreadExecutor();
	
	/**
	 * Sends only the common fields that send adds on the worker thread. The request type travels
	 * in the DataHandler, so the listener can read it back with getRequestType.
	 */
	static void syncServerTime(int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_SYNC_TIME, Constants.REQUEST_DATA, contextId, listener);
	}
	
	static void syncServerList(boolean sandbox, int contextId, DataListener listener) {
		// The sandbox flag goes on the wire as the text 1 or 0, since every form value is a
		// string.
		send(HttpDefine.HTTP_SERVICE_SYNC_SERVERLIST, Constants.REQUEST_DATA, contextId, listener, "sandbox", sandbox ? "1" : "0");
	}
	
	static void requestGuestLogin(String password, int contextId, DataListener listener) {
		// Guest login sends only a password; Platform.setLoginUserInfoData later writes a password
		// found in the answer to the guest file.
		send(HttpDefine.HTTP_SERVICE_ACCOUNT_GUESTLOGIN, Constants.REQUEST_LOGIN, contextId, listener, Constants.PARAM_PASSWORD, password);
	}
	
	static void requestLogin(String userName, String password, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_ACCOUNT_LOGIN, Constants.REQUEST_LOGIN, contextId, listener, "username", userName, Constants.PARAM_PASSWORD, password);
	}
	
	static void requestLoginMerge(String userName, String password, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_ACCOUNT_LOGINMERGE, Constants.REQUEST_LOGIN, contextId, listener, "username", userName, Constants.PARAM_PASSWORD, password);
	}
	
	static void requestPhoneReg(String phone, String code, String password, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_ACCOUNT_PHONEREG, Constants.REQUEST_LOGIN, contextId, listener, Constants.PARAM_PHONE, phone, Constants.PARAM_CODE, code, Constants.PARAM_PASSWORD, password);
	}
	
	static void requestDuoleLogin(String userName, String password, boolean verify, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_DUOLEACCOUNT_LOGIN, Constants.REQUEST_LOGIN, contextId, listener, "username", userName, Constants.PARAM_PASSWORD, password, "verify", verify ? "1" : "0");
	}
	
	static void requestMobileGameLogin(String uid, String token, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_MOBILE_GAME_LOGIN, Constants.REQUEST_LOGIN, contextId, listener, Constants.PARAM_UID, uid, Constants.PARAM_TOKEN, token);
	}
	
	static void request360Login(String token, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_360ACCOUNT_LOGIN, Constants.REQUEST_LOGIN, contextId, listener, Constants.PARAM_TOKEN, token);
	}
	
	static void requestUCLogin(String sid, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_UCACCOUNT_LOGIN, Constants.REQUEST_LOGIN, contextId, listener, Constants.PARAM_SID, sid);
	}
	
	static void requestXiaoMiLogin(String uid, String session, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_XIAOMIACCOUNT_LOGIN, Constants.REQUEST_LOGIN, contextId, listener, Constants.PARAM_UID, uid, Constants.PARAM_SESSION, session);
	}
	
	static void requestOppoLogin(String token, String tokenSecret, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_OPPOACCOUNT_LOGIN, Constants.REQUEST_LOGIN, contextId, listener, Constants.PARAM_TOKEN, token, Constants.PARAM_TOKEN_SECRET, tokenSecret);
	}
	
	static void requestKKLogin(String uid, String token, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_KKACCOUNT_LOGIN, Constants.REQUEST_LOGIN, contextId, listener, Constants.PARAM_UID, uid, Constants.PARAM_TOKEN, token);
	}
	
	static void requestDuokuLogin(String uid, String session, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_DUOKUACCOUNT_LOGIN, Constants.REQUEST_LOGIN, contextId, listener, Constants.PARAM_UID, uid, Constants.PARAM_SESSION, session);
	}
	
	static void requestLenovoLogin(String token, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_LENOVO_LOGIN, Constants.REQUEST_LOGIN, contextId, listener, Constants.PARAM_TOKEN, token);
	}
	
	static void requestAccountList(int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_ACCOUNT_LIST, Constants.REQUEST_DATA, contextId, listener);
	}
	
	static void syncAppRecommend(int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_SYNC_APPRECOMMEND, Constants.REQUEST_DATA, contextId, listener);
	}
	
	static void syncAppVersion(int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_SYNC_APPVERSION, Constants.REQUEST_DATA, contextId, listener);
	}
	
	static void syncAppResVersion(HashMap<String, String> params, int contextId, DataListener listener) {
		// The caller's map is copied because send adds the service, time, channel and device
		// entries to the map it is given. Without the copy, those entries would appear in the
		// caller's map, and the worker thread would change a map the caller may reuse.
		send(HttpDefine.HTTP_SERVICE_SYNC_APPRESVERSION, Constants.REQUEST_DATA, new HashMap<String, String>(params), contextId, listener);
	}
	
	static void syncMessage(String type, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_SYNC_MESSAGE, Constants.REQUEST_DATA, contextId, listener, Constants.PARAM_TYPE, type);
	}
	
	static void syncOnlineConfig(int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_SYNC_ONLINECONFIG, Constants.REQUEST_DATA, contextId, listener);
	}
	
	static void requestBindphoneSms(String phone, String sessionId, int contextId, DataListener listener) {
		// Command requests carry the session ID; a null sessionId stays in the map but is left out
		// of the posted body.
		send(HttpDefine.HTTP_SERVICE_ACCOUNT_BINDPHONESMS, Constants.REQUEST_CMD, contextId, listener, Constants.PARAM_PHONE, phone, Constants.PARAM_SESSION, sessionId);
	}
	
	static void requestBindPhone(String code, String sessionId, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_ACCOUNT_BINDPHONE, Constants.REQUEST_CMD, contextId, listener, Constants.PARAM_CODE, code, Constants.PARAM_SESSION, sessionId);
	}
	
	static void requestFindpwdSms(String phone, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_ACCOUNT_FINDPWDSMS, Constants.REQUEST_CMD, contextId, listener, Constants.PARAM_PHONE, phone);
	}
	
	static void requestFindpwd(String phone, String code, String password, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_ACCOUNT_FINDPWD, Constants.REQUEST_CMD, contextId, listener, Constants.PARAM_PHONE, phone, Constants.PARAM_CODE, code, Constants.PARAM_PASSWORD, password);
	}
	
	static void requestFindpwdEmail(String email, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_ACCOUNT_FINDPWDEMAIL, Constants.REQUEST_CMD, contextId, listener, Constants.PARAM_EMAIL, email);
	}
	
	static void requestPhoneRegSms(String phone, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_ACCOUNT_PHONEREGSMS, Constants.REQUEST_CMD, contextId, listener, Constants.PARAM_PHONE, phone);
	}
	
	static void requestChangepwd(String oldPassword, String newPassword, String sessionId, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_ACCOUNT_CHANGEPWDE, Constants.REQUEST_CMD, contextId, listener, "oldpwd", oldPassword, "newpwd", newPassword, Constants.PARAM_SESSION, sessionId);
	}
	
	static void requestSubmitActivationCode(String code, String sessionId, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_SERVICE_ACTIVATIONCODE_SUBMIT, Constants.REQUEST_CMD, contextId, listener, Constants.PARAM_CODE, code, Constants.PARAM_SESSION, sessionId);
	}
	
	static void requestMobileMMPayOrderId(String productId, String sessionId, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_MOBILEPAY_MOBILE_MM_SUBMIT, Constants.REQUEST_DATA, contextId, listener, Constants.PARAM_PRODUCTID, productId, Constants.PARAM_SESSION, sessionId);
	}
	
	static void request360PayOrderId(String fee, String packageId, String sessionId, int contextId, DataListener listener) {
		sendPayOrder(HttpDefine.HTTP_MOBILEPAY_360PAY_SUBMIT, fee, packageId, sessionId, contextId, listener);
	}
	
	static void requestUCPayOrderId(String fee, String packageId, String sessionId, int contextId, DataListener listener) {
		sendPayOrder(HttpDefine.HTTP_MOBILEPAY_UCPAY_SUBMIT, fee, packageId, sessionId, contextId, listener);
	}
	
	static void requestMobileGamePayOrderId(String consumeCode, String sessionId, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_MOBILEPAY_MOBILE_GAME_SUBMIT, Constants.REQUEST_DATA, contextId, listener, Constants.PARAM_CONSUMECODE, consumeCode, Constants.PARAM_SESSION, sessionId);
	}
	
	static void requestTelecomEgamePayOrderId(String fee, String type, String packageId, String sessionId, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_MOBILEPAY_TELECOM_EGAME_SUBMIT, Constants.REQUEST_DATA, contextId, listener, Constants.PARAM_FEE, fee, Constants.PARAM_TYPE, type, Constants.PARAM_PACKAGEID, packageId, Constants.PARAM_SESSION, sessionId);
	}
	
	static void requestLenovoPayOrderId(String fee, String packageId, String sessionId, int contextId, DataListener listener) {
		sendPayOrder(HttpDefine.HTTP_MOBILEPAY_LENOVO_SUBMIT, fee, packageId, sessionId, contextId, listener);
	}
	
	static void requestKKPayOrderId(String fee, String packageId, String sessionId, int contextId, DataListener listener) {
		sendPayOrder(HttpDefine.HTTP_MOBILEPAY_KK_SUBMIT, fee, packageId, sessionId, contextId, listener);
	}
	
	static void requestXiaoMiPayOrderId(String fee, String packageId, String sessionId, int contextId, DataListener listener) {
		sendPayOrder(HttpDefine.HTTP_MOBILEPAY_XIAOMIPAY_SUBMIT, fee, packageId, sessionId, contextId, listener);
	}
	
	static void requestUnicomwoPayOrderId(String deviceIp, String deviceMac, String consumeCode, String sessionId, int contextId, DataListener listener) {
		send(HttpDefine.HTTP_MOBILEPAY_UNICOM_WO_SUBMIT, Constants.REQUEST_DATA, contextId, listener, "deviceip", deviceIp, "devicemac", deviceMac, Constants.PARAM_CONSUMECODE, consumeCode, Constants.PARAM_SESSION, sessionId);
	}
	
	static void requestDuokuPayOrderId(String fee, String packageId, String sessionId, int contextId, DataListener listener) {
		sendPayOrder(HttpDefine.HTTP_MOBILEPAY_DUOKU_SUBMIT, fee, packageId, sessionId, contextId, listener);
	}
	
	static void requestOppoPayOrderId(String fee, String packageId, String sessionId, int contextId, DataListener listener) {
		sendPayOrder(HttpDefine.HTTP_MOBILEPAY_OPPO_SUBMIT, fee, packageId, sessionId, contextId, listener);
	}
	
	static void requestAnzhiPayOrderId(String fee, String packageId, String sessionId, int contextId, DataListener listener) {
		sendPayOrder(HttpDefine.HTTP_MOBILEPAY_ANZHI_SUBMIT, fee, packageId, sessionId, contextId, listener);
	}
	
	// 按金额和计费包获取订单号
	private static void sendPayOrder(int service, String fee, String packageId, String sessionId, int contextId, DataListener listener) {
		// Shared by the providers whose order request is fee, package ID and session; the other
		// order calls send their own fields directly.
		send(service, Constants.REQUEST_DATA, contextId, listener, Constants.PARAM_FEE, fee, Constants.PARAM_PACKAGEID, packageId, Constants.PARAM_SESSION, sessionId);
	}
	
	// fields：依次为字段名和值
	private static void send(int service, int requestType, int contextId, DataListener listener, String... fields) {
		// fields must hold name, value pairs. An odd count throws ArrayIndexOutOfBoundsException
		// at fields[i + 1], and a repeated name keeps its last value, e.g. ("phone", "123",
		// "code", "9") becomes {phone=123, code=9}.
		HashMap<String, String> params = new HashMap<String, String>();
		for(int i = 0; i < fields.length; i += 2) {
			params.put(fields[i], fields[i + 1]);
		}
		send(service, requestType, params, contextId, listener);
	}
	
	private static void send(final int service, int requestType, final HashMap<String, String> params, int contextId, final DataListener listener) {
		// Built on the caller's thread and sharing the params map, so once the worker adds the
		// common fields, getRequestParam also returns service, time, channel and device.
		final DataHandler dataHandler = new DataHandler(contextId, requestType, params);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Platform.initPlatform must have run before any request executes, because context
				// and serverUrl are read here.
				RuntimeData runtimeData = RuntimeData.getInstance();
				String device = Settings.Secure.getString(runtimeData.context.getContentResolver(), Settings.Secure.ANDROID_ID);
				// These are put after the caller's fields, so a caller field with the same name is
				// overwritten.
				params.put("service", String.valueOf(service));
				// Seconds from RuntimeData.getServerTime; until a server time has been received
				// the offset is zero, so this is the device's local time.
				params.put("time", String.valueOf(runtimeData.getServerTime()));
				params.put("channel", runtimeData.appChannel);
				// A null ANDROID_ID is sent as an empty device field rather than being dropped
				// like other null values.
				params.put("device", device == null ? "" : device);
				try {
					// setResponseString throws JSONException when the answer is not a JSON object,
					// so a reply that did arrive can still end in errorNotify.
					dataHandler.setResponseString(post(runtimeData.serverUrl, params));
				} catch (SocketTimeoutException e) {
					LogUtil.log(e);
					listener.timeoutNotify(dataHandler);
					return;
				} catch (IOException e) {
					LogUtil.log(e);
					listener.errorNotify(dataHandler);
					return;
				} catch (JSONException e) {
					LogUtil.log(e);
					listener.errorNotify(dataHandler);
					return;
				}
				// Reached only when the answer parsed. A JSON answer with a failing result code
				// still arrives here, and DataHandler.isSuccess tells the two apart.
				listener.receiveData(dataHandler);
			}
		});
	}
	
	private static String post(String url, HashMap<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		// Fields appear in HashMap iteration order, which is unspecified, so their order in the
		// body can differ between requests.
		for(Map.Entry<String, String> entry : params.entrySet()) {
			// 值为null的字段不发送
			if(entry.getValue() != null) {
				if(body.length() > 0) {
					body.append('&');
				}
				// Names and values are percent-encoded as UTF-8, so a value a&b=c is sent as
				// a%26b%3Dc and cannot split into extra fields.
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
			}
		}
		LogUtil.log(TAG, "request %s", body);
		
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			// setDoOutput(true) must be set before getOutputStream can be used to write the body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			
			// Only the text of a successful answer is returned; an error status throws instead.
			return readText(connection.getInputStream());
		} finally {
			// disconnect runs on every path, including thrown exceptions.
			connection.disconnect();
		}
	}
	
	// 读出流里的全部UTF-8文本并关闭流
	static String readText(InputStream in) throws IOException {
		// Bytes are collected first and decoded once, so a multibyte UTF-8 character split across
		// two 4096-byte reads still decodes correctly. Platform also reads the guest password file
		// with this.
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read may return fewer bytes than the buffer holds and returns -1 at end of stream, so
		// only the first n bytes are copied each time.
		for(int n; (n = in.read(buffer)) != -1;) {
			text.write(buffer, 0, n);
		}
		in.close();
		return text.toString("UTF-8");
	}
}
