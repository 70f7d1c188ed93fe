package com.ralretra.dualmessengerlite.LanChat.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ralretra.dualmessengerlite.App;

/**
 * The LAN is the Wi-Fi network: own and broadcast addresses come from the WifiManager, whose ints
 * hold the first octet in the lowest byte.
 */
public class IpHelper {

    private static WifiManager getWifiManager() {
        return (WifiManager) App.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private static int getIp(WifiManager wifiManager) {
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        return info == null ? 0 : info.getIpAddress();
    }

    /**
     * @return the dotted Wi-Fi address, "0.0.0.0" when there is none
     */
    public static String getIpAddress() {
        return toDotted(getIp(getWifiManager()));
    }

    /**
     * @return (ip & netmask) | ~netmask; without DHCP information that is the own address
     */
    public static String getBroadcastAddress() {
        WifiManager wifiManager = getWifiManager();
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        int netmask = dhcpInfo == null ? -1 : dhcpInfo.netmask;
        return toDotted((getIp(wifiManager) & netmask) | ~netmask);
    }

    private static String toDotted(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }
}
