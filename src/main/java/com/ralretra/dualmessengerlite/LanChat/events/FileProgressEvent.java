/*
 * Reports how far one file transfer between two IP addresses has gone. ChatFragment finds the chat
 * message through the FileBean's date and hands progress to that message's cell; events for files
 * not shown in the open chat are dropped.
 */
package com.ralretra.dualmessengerlite.LanChat.events;

import com.ralretra.dualmessengerlite.LanChat.data.beans.FileBean;

public class FileProgressEvent {
    private String fromIpAddress;
    private String toIpAddress;
    private FileBean bean;
    private int progress;

    public FileProgressEvent(String fromIpAddress, String toIpAddress, FileBean bean, int progress) {
        this.fromIpAddress = fromIpAddress;
        this.toIpAddress = toIpAddress;
        this.bean = bean;
        this.progress = progress;
    }

    public String getFromIpAddress() {
        return fromIpAddress;
    }

    public String getToIpAddress() {
        return toIpAddress;
    }

    public FileBean getBean() {
        return bean;
    }

    public int getProgress() {
        return progress;
    }
}
