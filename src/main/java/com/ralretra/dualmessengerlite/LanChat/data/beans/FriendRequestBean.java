/*
 * Records a friend request from a device, with its result and the date of the request. Only the
 * result can change after construction; it moves from RESULT_PENDING to RESULT_DENY or
 * RESULT_ACCEPT.
 */
package com.ralretra.dualmessengerlite.LanChat.data.beans;

public class FriendRequestBean {
    public static final int RESULT_PENDING = 1;
    public static final int RESULT_DENY = 2;
    public static final int RESULT_ACCEPT = 3;

    private Device device;
    private int result;
    private String date;

    public FriendRequestBean(Device device, int result, String date) {
        this.device = device;
        this.result = result;
        this.date = date;
    }

    public Device getDevice() {
        return device;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getDate() {
        return date;
    }
}
