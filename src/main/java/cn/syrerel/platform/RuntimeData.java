/*
 * Singleton holding the context, the server address and channel read from resources, and the
 * offset that turns local time into server time.
 */
package cn.syrerel.platform;

import android.content.Context;

import cn.syrerel.platform.http.DataHandler;

/**
 * 运行时数据：上下文、服务器设置和服务器时间
 */
public class RuntimeData {
	private static RuntimeData instance;
	
	public Context context;
	// 平台服务器地址和渠道，initPlatform时从设置读取
	String serverUrl;
	String appChannel;
	
	private boolean synchronizedTime;
	// 服务器时间减本地时间，单位秒
	private long timeOffset;
	
	public static RuntimeData getInstance() {
		if(instance == null) {
			instance = new RuntimeData();
		}
		return instance;
	}
	
	void init(Context context) {
		this.context = context;
		this.serverUrl = context.getString(R.string._98_server_url);
		this.appChannel = context.getString(R.string._98_app_channel);
	}
	
	public boolean isSynchronizedTime() {
		return synchronizedTime;
	}
	
	// 同步成功时记下与服务器时间的差
	void receiveServerTime(DataHandler dataHandler) {
		if(dataHandler.isSuccess()) {
			// Both sides are in seconds: a server time of 1000 with a local clock of 990500 ms
			// gives an offset of 1000 - 990 = 10.
			timeOffset = Long.parseLong(dataHandler.getString("time")) - System.currentTimeMillis() / 1000;
			synchronizedTime = true;
		}
	}
	
	// 服务器时间，单位秒
	long getServerTime() {
		// Before a successful sync the offset is 0, so this returns local time.
		return System.currentTimeMillis() / 1000 + timeOffset;
	}
}
