/*
 * Stand-in for the game's account and payment platform server: answers every service the SDK
 * sends (form POSTs to http://127.0.0.1:18080/, JSON answers) and serves the pay and feedback
 * pages, from the request's fields and an in-memory state seeded from data.json at each start.
 * The pay page is billing and answers unpaid unless a test calls setPayingForTest(true).
 */
package cn.syrerel.platform.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlatformServer {
	public static final int PORT = 18080;
	public static final String BASE_URL = "http://127.0.0.1:" + PORT;
	
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final int SUCCESS = 1;
	private static final int FAILURE = 2;
	private static final String MSG_NOT_LOGIN = "请先登录";
	
	private static HttpServer server;
	private static ExecutorService executor;
	private static volatile boolean paying;
	
	// State, used on the server's single thread once started
	private static JSONObject seed;
	private static List<Account> accounts;
	private static Map<String, Account> sessions;
	private static Map<String, String> smsPhones;
	private static Set<String> usedCodes;
	private static int nextUserId;
	private static long orderSeq;
	private static final Random random = new Random();
	
	private static final class Account {
		int userId;
		String userName;
		String password;
		String nickName;
		String phone;
		boolean guest;
		List<String> devices = new ArrayList<String>();
	}
	
	private PlatformServer() {}
	
	/** Binds 127.0.0.1:18080 with a fresh state from data.json; a running server is stopped first. */
	public static synchronized void start() throws IOException {
		shutdown();
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		executor = Executors.newSingleThreadExecutor();
		server.setExecutor(executor);
		server.start();
	}
	
	/** Frees the port at once; the billing goes back to unpaid. */
	public static synchronized void stop() {
		shutdown();
		paying = false;
	}
	
	/** The billing stand-in: false (the default) leaves every pay page unpaid. */
	public static void setPayingForTest(boolean pay) {
		paying = pay;
	}
	
	private static void shutdown() {
		if(server != null) {
			server.stop(0);
			server = null;
		}
		if(executor != null) {
			executor.shutdownNow();
			executor = null;
		}
	}
	
	private static void reset() throws IOException {
		InputStream in = PlatformServer.class.getResourceAsStream("/data.json");
		if(in == null) {
			throw new IOException("data.json is not on the class path");
		}
		try {
			seed = new JSONObject(new String(readAll(in), UTF8));
			accounts = new ArrayList<Account>();
			nextUserId = 1;
			JSONArray list = seed.getJSONArray("accounts");
			for(int i = 0; i < list.length(); i++) {
				JSONObject item = list.getJSONObject(i);
				Account account = new Account();
				account.userId = item.getInt("UserID");
				account.userName = item.getString("UserName");
				account.password = item.getString("Password");
				account.nickName = item.optString("NickName", account.userName);
				account.phone = item.optString("Phone", "");
				account.guest = item.optBoolean("Guest", false);
				JSONArray devices = item.optJSONArray("Devices");
				for(int j = 0; devices != null && j < devices.length(); j++) {
					account.devices.add(devices.getString(j));
				}
				accounts.add(account);
				nextUserId = Math.max(nextUserId, account.userId + 1);
			}
		}
		catch(JSONException e) {
			throw new IOException("data.json: " + e.getMessage());
		}
		finally {
			in.close();
		}
		sessions = new HashMap<String, Account>();
		smsPhones = new HashMap<String, String>();
		usedCodes = new HashSet<String>();
		orderSeq = 0;
	}
	
	private static void serve(HttpExchange exchange) throws IOException {
		try {
			Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
			if("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
				params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), UTF8)));
			}
			String path = exchange.getRequestURI().getPath();
			String service = param(params, "service");
			if(path.equals("/pay/success")) {
				send(exchange, 200, "text/html", page("支付成功", "<p>支付成功</p>"));
			}
			else if(path.equals("/pay/failure")) {
				send(exchange, 200, "text/html", page("支付失败", "<p>支付未完成</p>"));
			}
			else if(!path.equals("/") && !path.isEmpty()) {
				send(exchange, 404, "text/html", page("404", "<p>Not found: " + escape(path) + "</p>"));
			}
			else if(service.equals("103")) {
				send(exchange, 200, "text/html", payPage(params));
			}
			else if(service.equals("18")) {
				Account account = sessions.get(param(params, "session"));
				String who = account == null ? "" : "<p>帐号：" + escape(account.userName) + "</p>";
				send(exchange, 200, "text/html", page("意见反馈", who + "<form><textarea name=\"content\"></textarea></form>"));
			}
			else {
				JSONObject answer = answer(service, params);
				System.out.println("PlatformServer: " + params + " -> " + answer);
				send(exchange, 200, "application/json", answer.toString());
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			send(exchange, 500, "text/plain", String.valueOf(e));
		}
		finally {
			exchange.close();
		}
	}
	
	private static JSONObject answer(String serviceText, Map<String, String> p) throws JSONException {
		int service;
		try {
			service = Integer.parseInt(serviceText);
		}
		catch(NumberFormatException e) {
			return fail("未知的服务：" + serviceText);
		}
		switch(service)
		{
		case 3:
		{
			JSONObject data = new JSONObject();
			data.put("time", System.currentTimeMillis() / 1000);
			return ok(data);
		}
		case 4:
		{
			boolean sandbox = param(p, "sandbox").equals("1") && seed.has("sandboxServers");
			return ok(seed.getJSONArray(sandbox ? "sandboxServers" : "servers"));
		}
		case 5:
		case 7:
		case 25:
		{
			Account account = findByName(param(p, "username"));
			String password = param(p, "password");
			if(account == null || password.isEmpty() || !password.equals(account.password)) {
				return fail("用户名或密码错误");
			}
			return login(account, p);
		}
		case 6:
		{
			String password = param(p, "password");
			Account account = null;
			for(Account a : accounts) {
				if(a.guest && !password.isEmpty() && password.equals(a.password)) {
					account = a;
					break;
				}
			}
			if(account == null) {
				account = newAccount(null, randomPassword());
				account.guest = true;
			}
			return login(account, p);
		}
		case 9:
		{
			String phone = param(p, "phone");
			String password = param(p, "password");
			if(phone.isEmpty() || param(p, "code").isEmpty() || password.isEmpty()) {
				return fail("手机号、验证码和密码都不能为空");
			}
			if(findByName(phone) != null) {
				return fail("该手机号已注册");
			}
			Account account = newAccount(phone, password);
			account.phone = phone;
			return login(account, p);
		}
		case 211:
			return channelLogin("mobilegame", param(p, "uid"), p);
		case 340:
			return channelLogin("360", param(p, "token"), p);
		case 310:
			return channelLogin("uc", param(p, "sid"), p);
		case 320:
			return channelLogin("xiaomi", param(p, "uid"), p);
		case 360:
			return channelLogin("oppo", param(p, "token"), p);
		case 370:
			return channelLogin("kk", param(p, "uid"), p);
		case 350:
			return channelLogin("duoku", param(p, "uid"), p);
		case 380:
			return channelLogin("lenovo", param(p, "token"), p);
		case 19:
		{
			String device = param(p, "device");
			JSONArray list = new JSONArray();
			for(Account a : accounts) {
				if(!device.isEmpty() && a.devices.contains(device)) {
					JSONObject item = new JSONObject();
					item.put("UserID", a.userId);
					item.put("UserName", a.userName);
					item.put("Password", a.password);
					list.put(item);
				}
			}
			if(list.length() == 0) {
				JSONObject answer = fail("该设备没有登录过的帐号");
				answer.put("sign", "ACCOUNT_LIST_EMPTY");
				return answer;
			}
			return ok(list);
		}
		case 20:
		{
			String summary = seed.getJSONObject("messages").optString(param(p, "type"), "");
			if(summary.isEmpty()) {
				return fail("没有找到消息");
			}
			JSONObject data = new JSONObject();
			data.put("summary", summary);
			return ok(data);
		}
		case 21:
			return ok(seed.getJSONObject("onlineConfig"));
		case 22:
			return ok(seed.getJSONArray("appList"));
		case 23:
			return ok(seed.getJSONObject("appVersion"));
		case 24:
		{
			// The versions of the keys asked for (unknown keys left out); no key asks for all
			JSONObject stored = seed.getJSONObject("resVersion");
			JSONObject data = new JSONObject();
			boolean asked = false;
			for(String key : p.keySet()) {
				if(!isCommonField(key)) {
					asked = true;
					if(stored.has(key)) {
						data.put(key, stored.get(key));
					}
				}
			}
			return ok(asked ? data : stored);
		}
		case 8:
		case 12:
		case 15:
		{
			String phone = param(p, "phone");
			if(phone.isEmpty()) {
				return fail("请输入手机号");
			}
			if(service == 12 && sessions.containsKey(param(p, "session"))) {
				smsPhones.put(param(p, "session"), phone);
			}
			return ok("");
		}
		case 17:
			return param(p, "email").isEmpty() ? fail("请输入邮箱") : ok("");
		case 13:
		{
			String session = param(p, "session");
			Account account = sessions.get(session);
			if(account == null) {
				return fail(MSG_NOT_LOGIN);
			}
			if(param(p, "code").isEmpty()) {
				return fail("请输入验证码");
			}
			if(smsPhones.containsKey(session)) {
				account.phone = smsPhones.remove(session);
			}
			return ok("");
		}
		case 16:
		{
			String phone = param(p, "phone");
			String password = param(p, "password");
			if(phone.isEmpty() || param(p, "code").isEmpty() || password.isEmpty()) {
				return fail("手机号、验证码和新密码都不能为空");
			}
			Account account = null;
			for(Account a : accounts) {
				if(phone.equals(a.phone) || phone.equals(a.userName)) {
					account = a;
					break;
				}
			}
			if(account == null) {
				return fail("该手机号没有绑定帐号");
			}
			account.password = password;
			return ok("");
		}
		case 14:
		{
			Account account = sessions.get(param(p, "session"));
			if(account == null) {
				return fail(MSG_NOT_LOGIN);
			}
			if(!param(p, "oldpwd").equals(md5(account.password))) {
				return fail("原密码错误");
			}
			if(param(p, "newpwd").isEmpty()) {
				return fail("新密码不能为空");
			}
			account.password = param(p, "newpwd");
			return ok("");
		}
		case 26:
		{
			if(!sessions.containsKey(param(p, "session"))) {
				return fail(MSG_NOT_LOGIN);
			}
			String code = param(p, "code");
			JSONArray codes = seed.getJSONArray("activationCodes");
			for(int i = 0; i < codes.length(); i++) {
				if(codes.getString(i).equals(code)) {
					if(!usedCodes.add(code)) {
						return fail("激活码已被使用");
					}
					return ok("");
				}
			}
			return fail("激活码无效");
		}
		case 200:
			return payOrder(service, "productid", p);
		case 210:
		case 220:
			return payOrder(service, "consumecode", p);
		case 230:
		case 300:
		case 311:
		case 321:
		case 341:
		case 351:
		case 361:
		case 371:
		case 381:
			return payOrder(service, "packageid", p);
		default:
			return fail("未知的服务：" + service);
		}
	}
	
	private static JSONObject channelLogin(String channel, String id, Map<String, String> p) throws JSONException {
		if(id.isEmpty()) {
			return fail("缺少渠道帐号参数");
		}
		String name = channel + "_" + id;
		Account account = findByName(name);
		if(account == null) {
			account = newAccount(name, "");
		}
		return login(account, p);
	}
	
	private static JSONObject login(Account account, Map<String, String> p) throws JSONException {
		String device = param(p, "device");
		if(!device.isEmpty() && !account.devices.contains(device)) {
			account.devices.add(device);
		}
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, account);
		JSONObject data = new JSONObject();
		data.put("UserID", account.userId);
		data.put("UserName", account.userName);
		data.put("NickName", account.nickName);
		data.put("SessionID", session);
		if(account.guest) {
			data.put("Password", account.password);
		}
		return ok(data);
	}
	
	private static JSONObject payOrder(int service, String itemField, Map<String, String> p) throws JSONException {
		if(!sessions.containsKey(param(p, "session"))) {
			return fail(MSG_NOT_LOGIN);
		}
		String item = param(p, itemField).replaceAll("[^0-9A-Za-z._-]", "");
		JSONObject data = new JSONObject();
		data.put("OrderID", service + "_" + (item.isEmpty() ? "" : item + "_") + System.currentTimeMillis() + "_" + (++orderSeq));
		return ok(data);
	}
	
	private static String payPage(Map<String, String> p) {
		// Billing: unpaid unless a test turned paying on, and never without a known session
		boolean paid = paying && sessions.containsKey(param(p, "session"));
		String end = BASE_URL + (paid ? "/pay/success" : "/pay/failure");
		return page("购买礼包", "<p>礼包：" + escape(param(p, "packageid")) + "</p>"
				+ "<a href=\"" + end + "\">" + (paid ? "确认支付" : "返回") + "</a>");
	}
	
	private static Account findByName(String name) {
		for(Account a : accounts) {
			if(a.userName.equals(name)) {
				return a;
			}
		}
		return null;
	}
	
	private static Account newAccount(String name, String password) {
		Account account = new Account();
		account.userId = nextUserId++;
		account.userName = name != null ? name : "guest" + account.userId;
		account.nickName = account.userName;
		account.password = password;
		account.phone = "";
		accounts.add(account);
		return account;
	}
	
	private static String randomPassword() {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder text = new StringBuilder();
		for(int i = 0; i < 8; i++) {
			text.append(chars.charAt(random.nextInt(chars.length())));
		}
		return text.toString();
	}
	
	private static JSONObject ok(Object data) throws JSONException {
		JSONObject answer = new JSONObject();
		answer.put("result", SUCCESS);
		answer.put("msg", "");
		answer.put("sign", "");
		answer.put("data", data);
		return answer;
	}
	
	private static JSONObject fail(String msg) throws JSONException {
		JSONObject answer = ok("");
		answer.put("result", FAILURE);
		answer.put("msg", msg);
		return answer;
	}
	
	private static boolean isCommonField(String key) {
		return key.equals("service") || key.equals("time") || key.equals("channel") || key.equals("device") || key.equals("session");
	}
	
	private static String param(Map<String, String> p, String name) {
		String value = p.get(name);
		return value == null ? "" : value;
	}
	
	private static Map<String, String> parseForm(String text) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		if(text != null && !text.isEmpty()) {
			for(String pair : text.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				if(!key.isEmpty()) {
					params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
				}
			}
		}
		return params;
	}
	
	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8));
			StringBuilder hex = new StringBuilder();
			for(byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		}
		catch(Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
				+ "<h1>" + title + "</h1>" + body + "</body></html>";
	}
	
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(UTF8);
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
	
	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[4096];
		int count;
		while((count = in.read(chunk)) > 0) {
			buffer.write(chunk, 0, count);
		}
		return buffer.toByteArray();
	}
}
