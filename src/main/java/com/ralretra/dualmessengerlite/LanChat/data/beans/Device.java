package com.ralretra.dualmessengerlite.LanChat.data.beans;

/**
 * A device on the LAN: its user name, IP address and whether it is a friend.
 */
public class Device {
    private String userName;
    private String ipAddress;
    private boolean friend;

    public Device(String userName, String ipAddress) {
        this.userName = userName;
        this.ipAddress = ipAddress;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public boolean isFriend() {
        return friend;
    }

    public void setFriend(boolean friend) {
        this.friend = friend;
    }
}
