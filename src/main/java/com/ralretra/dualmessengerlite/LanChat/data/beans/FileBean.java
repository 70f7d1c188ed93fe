/*
 * Holds one file transfer record: the local File, its size in bytes, a transfer state and a date
 * string. The state changes after construction; the other fields do not. ChatFragment looks up a
 * file message by this bean's date, so the date must equal the date of the message that carries
 * it.
 */
package com.ralretra.dualmessengerlite.LanChat.data.beans;

import java.io.File;

public class FileBean {
    /**
     * Values for state: 1 succeeded, 2 failed, 3 still in progress.
     */
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAILED = 2;
    public static final int STATE_TRANSFERRING = 3;

    private File file;
    private long fileSize;
    private int state;
    private String date;

    public FileBean(File file, long fileSize, int state, String date) {
        this.file = file;
        this.fileSize = fileSize;
        this.state = state;
        this.date = date;
    }

    public File getFile() {
        return file;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDate() {
        return date;
    }
}
