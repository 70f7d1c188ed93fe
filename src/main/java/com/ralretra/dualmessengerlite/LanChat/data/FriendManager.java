/*
 * Keeps friends in the friend table, one row per IP address holding the last user name saved for
 * it, and reads them back as Device objects marked as friends.
 */
package com.ralretra.dualmessengerlite.LanChat.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.ralretra.dualmessengerlite.LanChat.data.beans.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * Friends, stored by IP address with their last known user name.
 */
public class FriendManager {

    private static final FriendManager instance = new FriendManager();

    public static FriendManager getInstance() {
        return instance;
    }

    /**
     * Adds the device as a friend, or updates the name of a friend with its IP.
     */
    public void saveFriend(Device device) {
        ContentValues values = new ContentValues();
        values.put("ip", device.getIpAddress());
        values.put("name", device.getUserName());
        DbHelper.get().getWritableDatabase().insertWithOnConflict(DbHelper.FRIEND, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteFriend(String ip) {
        DbHelper.get().getWritableDatabase().delete(DbHelper.FRIEND, "ip = ?", new String[]{ip});
    }

    public boolean isFriend(String ip) {
        // Counts matching rows rather than loading them; the key allows at most one.
        return DatabaseUtils.queryNumEntries(DbHelper.get().getReadableDatabase(), DbHelper.FRIEND,
                "ip = ?", new String[]{ip}) > 0;
    }

    public List<Device> getFriendList() {
        List<Device> list = new ArrayList<>();
        try (Cursor cursor = DbHelper.get().getReadableDatabase().query(DbHelper.FRIEND,
                new String[]{"name", "ip"}, null, null, null, null, "name")) {
            while (cursor.moveToNext()) {
                Device device = new Device(cursor.getString(0), cursor.getString(1));
                device.setFriend(true);
                list.add(device);
            }
        }
        return list;
    }

    /**
     * @return true when the device's IP is a friend stored under another user name
     */
    public boolean isUserNameChange(Device device) {
        try (Cursor cursor = DbHelper.get().getReadableDatabase().query(DbHelper.FRIEND,
                new String[]{"name"}, "ip = ?", new String[]{device.getIpAddress()}, null, null, null)) {
            // False when the IP is not stored or the names match; with "Ann" stored for the IP and
            // the device saying "Bob", it is true.
            return cursor.moveToFirst() && !cursor.getString(0).equals(device.getUserName());
        }
    }
}
