/*
 * Holds one chat message between two IP addresses: text, date string, read state and type. For
 * TYPE_FILE, ChatFragment reads the message text as the numeric id of a FileBean and attaches that
 * bean later through setFileBean. showDate starts true, and ChatFragment clears it when the
 * message comes less than a minute after the one before it, so the date header is shown only once
 * for messages sent close together.
 */
package com.ralretra.dualmessengerlite.LanChat.data.beans;

public class MessageBean {
    /**
     * STATE_PENDING marks an unread message; ChatFragment scrolls to the first one of these when
     * it opens.
     */
    public static final int STATE_READ = 1;
    public static final int STATE_PENDING = 2;

    public static final int TYPE_TEXT = 3;
    public static final int TYPE_FILE = 4;

    private String fromIpAddress;

    private String toIpAddress;

    /**
     * Text of a text message, or the FileBean id in decimal for a file message.
     */
    private String message;

    private String date;

    private int state;

    private int type;

    /**
     * Null until setFileBean is called; ChatFragment sets it only for file messages.
     */
    private FileBean fileBean;

    private boolean showDate = true;

    public MessageBean(String fromIpAddress, String toIpAddress, String message, String date, int state, int type) {
        this.fromIpAddress = fromIpAddress;
        this.toIpAddress = toIpAddress;
        this.message = message;
        this.date = date;
        this.state = state;
        this.type = type;
    }

    public String getFromIpAddress() {
        return fromIpAddress;
    }

    public String getToIpAddress() {
        return toIpAddress;
    }

    public String getMessage() {
        return message;
    }


    public String getDate() {
        return date;
    }

    public int getState() {
        return state;
    }

    public int getType() {
        return type;
    }

    public FileBean getFileBean() {
        return fileBean;
    }

    public void setFileBean(FileBean fileBean) {
        this.fileBean = fileBean;
    }

    public boolean isShowDate() {
        return showDate;
    }

    public void setShowDate(boolean showDate) {
        this.showDate = showDate;
    }
}
