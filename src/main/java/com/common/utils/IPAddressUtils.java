/*
 * Scans the network interfaces for a non-loopback address of the requested family and returns it
 * as text.
 */
package com.common.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class IPAddressUtils {

	/**
	 * 本机第一个非回环地址，useIPv4为true时只取IPv4；没有时返回""
	 */
	public static String getIPAddress(boolean useIPv4) {
		try {
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
					// Comparing instanceof against useIPv4 selects an IPv4 address when true and
					// any non-IPv4 address, such as IPv6, when false.
					if (!addr.isLoopbackAddress() && (addr instanceof Inet4Address) == useIPv4) {
						String ip = addr.getHostAddress();
						// IPv6去掉%后的网卡名
						int index = ip.indexOf('%');
						// For example, fe80::1%wlan0 becomes fe80::1.
						return index < 0 ? ip : ip.substring(0, index);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
