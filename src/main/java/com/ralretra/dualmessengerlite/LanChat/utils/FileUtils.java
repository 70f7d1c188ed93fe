package com.ralretra.dualmessengerlite.LanChat.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * A file uri gives its path; a content uri is copied to the cache dir under its display name.
     *
     * @return the path, or "" when the uri cannot be read
     */
    public static String getFilePathByUri(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme()))
            return "";
        ContentResolver resolver = context.getContentResolver();
        String name = null;
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                name = cursor.getString(0);
        } catch (RuntimeException e) {
            Log.e(TAG, "query " + uri, e);
        }
        if (name == null || name.isEmpty())
            name = "file_" + System.currentTimeMillis();
        File file = new File(context.getCacheDir(), new File(name).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null)
                return "";
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "copy " + uri, e);
            return "";
        }
        return file.getPath();
    }

    /**
     * @return the length of the file as "512 B", "1.5 KB", "2.0 MB" or "1.2 GB"
     */
    public static String getPrettyLength(File file) {
        long length = file.length();
        if (length < 1024)
            return length + " B";
        if (length < 1024 * 1024)
            return String.format(Locale.US, "%.1f KB", length / 1024.0);
        if (length < 1024 * 1024 * 1024)
            return String.format(Locale.US, "%.1f MB", length / (1024.0 * 1024));
        return String.format(Locale.US, "%.1f GB", length / (1024.0 * 1024 * 1024));
    }
}
