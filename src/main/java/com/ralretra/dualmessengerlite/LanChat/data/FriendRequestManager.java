/*
 * Stores incoming friend requests in the request table keyed by IP, each with the sender's name, a
 * result that starts as pending and the date it arrived. setResult records the answer,
 * getPendingRequestCount counts the unanswered ones, and the list is read newest first.
 */
package com.ralretra.dualmessengerlite.LanChat.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ralretra.dualmessengerlite.LanChat.data.beans.Device;
import com.ralretra.dualmessengerlite.LanChat.data.beans.FriendRequestBean;
import com.ralretra.dualmessengerlite.LanChat.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Received friend requests, one per IP address (a new request replaces the older one).
 */
public class FriendRequestManager {

    private static final FriendRequestManager instance = new FriendRequestManager();

    public static FriendRequestManager getInstance() {
        return instance;
    }

    /**
     * Stores a request from the device as pending.
     */
    public void saveRequest(Device device) {
        ContentValues values = new ContentValues();
        values.put("ip", device.getIpAddress());
        values.put("name", device.getUserName());
        // A repeated request resets an earlier answer back to pending.
        values.put("result", FriendRequestBean.RESULT_PENDING);
        values.put("date", DateUtils.getDate());
        // Replacing deletes the old row and inserts a new one, so the new rowid moves a repeated
        // request to the top of getRequestList.
        DbHelper.get().getWritableDatabase().insertWithOnConflict(DbHelper.REQUEST, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Does nothing when no request from ip is stored.
     */
    public void setResult(String ip, int result) {
        ContentValues values = new ContentValues();
        values.put("result", result);
        DbHelper.get().getWritableDatabase().update(DbHelper.REQUEST, values, "ip = ?", new String[]{ip});
    }

    public int getPendingRequestCount() {
        return (int) DatabaseUtils.queryNumEntries(DbHelper.get().getReadableDatabase(), DbHelper.REQUEST,
                "result = ?", new String[]{String.valueOf(FriendRequestBean.RESULT_PENDING)});
    }

    /**
     * @return the requests, newest first
     */
    public List<FriendRequestBean> getRequestList() {
        List<FriendRequestBean> list = new ArrayList<>();
        try (Cursor cursor = DbHelper.get().getReadableDatabase().query(DbHelper.REQUEST,
                new String[]{"name", "ip", "result", "date"}, null, null, null, null, "rowid DESC")) {
            while (cursor.moveToNext()) {
                list.add(new FriendRequestBean(new Device(cursor.getString(0), cursor.getString(1)),
                        cursor.getInt(2), cursor.getString(3)));
            }
        }
        return list;
    }

    public void deleteAllRequest() {
        // Removes requests whatever their result, so the pending count drops to 0.
        DbHelper.get().getWritableDatabase().delete(DbHelper.REQUEST, null, null);
    }
}
