/*
 * Reads the device's network details: the first non-loopback IPv4 address over all interfaces, and
 * the MAC address reported for the current Wi-Fi connection.
 */
package cn.syrerel.platform.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 设备信息
 */
public class DeviceUtil {
	// 第一个非回环的IPv4地址，没有时为""
	public static String getIpAddress() {
		try {
			for(NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for(InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// IPv6 and loopback addresses are skipped. Interfaces are scanned in the order
					// the system lists them, so with several networks the result depends on that
					// order.
					if(!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			LogUtil.log(e);
		}
		return "";
	}
	
	public static String getMacAddressFromWifi(Context context) {
		WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		// An empty string is returned only when there is no connection info.
		return info == null ? "" : info.getMacAddress();
	}
}
