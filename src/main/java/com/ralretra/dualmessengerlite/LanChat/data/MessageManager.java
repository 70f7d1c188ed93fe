/*
 * Reads and writes rows of the message table as MessageBeans. conversation() builds the selection
 * that getMessageList, getLastMessage and deleteAllMessage share. query() turns the cursor into
 * beans in COLUMNS order. getPendingMessageCount counts pending rows from an IP, and setAllRead
 * moves them to read.
 */
package com.ralretra.dualmessengerlite.LanChat.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.ralretra.dualmessengerlite.LanChat.data.beans.MessageBean;
import com.ralretra.dualmessengerlite.LanChat.utils.IpHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Chat messages. A conversation with an IP holds the messages from or to it; the conversation
 * with the own IP holds only those from it to itself.
 */
public class MessageManager {

    private static final MessageManager instance = new MessageManager();
    /**
     * The order must match the MessageBean constructor arguments that query reads by index.
     */
    private static final String[] COLUMNS = {"from_ip", "to_ip", "message", "date", "state", "type"};

    public static MessageManager getInstance() {
        return instance;
    }

    private static String conversation(String ip) {
        return ip.equals(IpHelper.getIpAddress()) ? "from_ip = ? AND to_ip = ?" : "from_ip = ? OR to_ip = ?";
    }

    public void saveMessage(MessageBean bean) {
        ContentValues values = new ContentValues();
        values.put("from_ip", bean.getFromIpAddress());
        values.put("to_ip", bean.getToIpAddress());
        values.put("message", bean.getMessage());
        values.put("date", bean.getDate());
        values.put("state", bean.getState());
        values.put("type", bean.getType());
        DbHelper.get().getWritableDatabase().insert(DbHelper.MESSAGE, null, values);
    }

    /**
     * @return the conversation with ip, oldest first
     */
    public List<MessageBean> getMessageList(String ip) {
        // AUTOINCREMENT ids grow with each insert, so ordering by id gives oldest first.
        return query(conversation(ip), new String[]{ip, ip}, "id", null);
    }

    /**
     * @return the newest message of the conversation with ip, or null when there is none
     */
    public MessageBean getLastMessage(String ip) {
        // Newest first with a limit of one row gives just the latest message.
        List<MessageBean> list = query(conversation(ip), new String[]{ip, ip}, "id DESC", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Marks every message from ip as read.
     */
    public void setAllRead(String ip) {
        ContentValues values = new ContentValues();
        values.put("state", MessageBean.STATE_READ);
        // Only incoming rows from ip change, whatever their current state; messages sent to it
        // keep theirs.
        DbHelper.get().getWritableDatabase().update(DbHelper.MESSAGE, values, "from_ip = ?", new String[]{ip});
    }

    public int getPendingMessageCount(String ip) {
        // Counts incoming messages from ip that are still pending, which setAllRead brings to 0.
        return (int) DatabaseUtils.queryNumEntries(DbHelper.get().getReadableDatabase(), DbHelper.MESSAGE,
                "from_ip = ? AND state = ?", new String[]{ip, String.valueOf(MessageBean.STATE_PENDING)});
    }

    public void deleteAll() {
        // Clears every conversation at once; friends, requests and files stay.
        DbHelper.get().getWritableDatabase().delete(DbHelper.MESSAGE, null, null);
    }

    public void deleteAllMessage(String ip) {
        // Uses the same selection as getMessageList, so it removes exactly the rows that method
        // lists.
        DbHelper.get().getWritableDatabase().delete(DbHelper.MESSAGE, conversation(ip), new String[]{ip, ip});
    }

    private List<MessageBean> query(String selection, String[] args, String orderBy, String limit) {
        List<MessageBean> list = new ArrayList<>();
        try (Cursor cursor = DbHelper.get().getReadableDatabase().query(DbHelper.MESSAGE, COLUMNS,
                selection, args, null, null, orderBy, limit)) {
            while (cursor.moveToNext()) {
                list.add(new MessageBean(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4), cursor.getInt(5)));
            }
        }
        return list;
    }
}
