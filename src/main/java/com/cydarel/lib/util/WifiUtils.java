package com.cydarel.lib.util;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.cydarel.lib.common.LibApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Addresses of the device's network interfaces.
 */
public class WifiUtils
{
	/** Hardware address of the named interface as "aa:bb:cc:dd:ee:ff", or "" when unknown. */
	public static String getMACAddress(String interfaceName) {
		try {
			NetworkInterface ni = NetworkInterface.getByName(interfaceName);
			byte[] mac = ni == null ? null : ni.getHardwareAddress();
			if (mac == null)
				return "";
			StringBuilder sb = new StringBuilder();
			for (byte b : mac) {
				if (sb.length() > 0)
					sb.append(':');
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** The Wi-Fi IPv4 address, else the first non-loopback address of an interface that is up (IPv4 or IPv6 as asked), or "". */
	public static String getIPAddress(boolean useIPv4) {
		try {
			int ip = 0;
			try {
				WifiManager wm = (WifiManager) LibApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				ip = useIPv4 ? wm.getConnectionInfo().getIpAddress() : 0;
			} catch (Exception e) {
			}
			if (ip != 0)
				return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback())
					continue;
				for (InetAddress a : Collections.list(ni.getInetAddresses())) {
					if (a.isLoopbackAddress() || (a instanceof Inet4Address) != useIPv4)
						continue;
					String s = a.getHostAddress();
					int zone = s.indexOf('%');
					return zone < 0 ? s : s.substring(0, zone);
				}
			}
		} catch (Exception e) {
		}
		return "";
	}
}
