package com.ralretra.dualmessengerlite.LanChat.utils;

public class NetworkState {

    /**
     * @return true when the device has no Wi-Fi address
     */
    public static boolean isError() {
        return "0.0.0.0".equals(IpHelper.getIpAddress());
    }
}
