package com.ralretra.dualmessengerlite.LanChat.data;

import android.content.ContentValues;
import android.database.Cursor;

import com.ralretra.dualmessengerlite.LanChat.data.beans.FileBean;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Transferred files. A bean saved in this process is handed back as the same object, so a state
 * change made by the transfer shows wherever the bean is used.
 */
public class FileManager {

    private static final FileManager instance = new FileManager();

    private final Map<Long, FileBean> beans = new HashMap<>();

    public static FileManager getInstance() {
        return instance;
    }

    /**
     * @return the id of the stored file
     */
    public synchronized long saveFile(FileBean bean) {
        ContentValues values = new ContentValues();
        values.put("path", bean.getFile().getPath());
        values.put("size", bean.getFileSize());
        values.put("state", bean.getState());
        values.put("date", bean.getDate());
        long id = DbHelper.get().getWritableDatabase().insert(DbHelper.FILE, null, values);
        beans.put(id, bean);
        return id;
    }

    /**
     * @return the file with that id, or null when there is none
     */
    public synchronized FileBean getFileBean(long id) {
        FileBean bean = beans.get(id);
        if (bean != null)
            return bean;
        try (Cursor cursor = DbHelper.get().getReadableDatabase().query(DbHelper.FILE,
                new String[]{"path", "size", "state", "date"}, "id = ?", new String[]{String.valueOf(id)},
                null, null, null)) {
            if (!cursor.moveToFirst())
                return null;
            bean = new FileBean(new File(cursor.getString(0)), cursor.getLong(1), cursor.getInt(2),
                    cursor.getString(3));
        }
        beans.put(id, bean);
        return bean;
    }

    /**
     * Sets the state of the file with that id, stored and in its bean.
     */
    public synchronized void setState(long id, int state) {
        FileBean bean = getFileBean(id);
        if (bean != null)
            bean.setState(state);
        ContentValues values = new ContentValues();
        values.put("state", state);
        DbHelper.get().getWritableDatabase().update(DbHelper.FILE, values, "id = ?", new String[]{String.valueOf(id)});
    }
}
