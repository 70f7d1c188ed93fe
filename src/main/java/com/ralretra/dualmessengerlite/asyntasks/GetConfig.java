/*
 * Fetches a JSON configuration over HTTP on a worker thread, then on the UI thread copies its
 * fields into stored preferences and the static Config fields. doInBackground returns the response
 * body text, or null on any exception, and onPostExecute parses only a non-null result.
 */
package com.ralretra.dualmessengerlite.asyntasks;

import android.os.AsyncTask;
import android.util.Log;

import com.ralretra.dualmessengerlite.utils.Config;
import com.ralretra.dualmessengerlite.utils.DebugLog;
import com.ralretra.dualmessengerlite.utils.SharedPre;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class GetConfig extends AsyncTask<String, Void, String> {
    private SharedPre sharedPre;

    public GetConfig(SharedPre sharedPre) {
        this.sharedPre = sharedPre;
    }

    @Override
    protected String doInBackground(String... params) {
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        builder.url(params[0]);

        Request request = builder.build();
        try {
            // This blocking call is allowed here because doInBackground runs off the main thread.
            // Any exception, including a response with no body, is caught below and gives null.
            return client.newCall(request).execute().body().string();
        } catch (Exception e) {
            Log.d("devtag", e.getMessage());
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            try {
                // A missing key throws JSONException at that line, so fields already written keep
                // their new values and the later ones keep their old values.
                final JSONObject object = new JSONObject(result);
                sharedPre.putisloadconfig(object.getString("version").contains("1.1.5"));
                sharedPre.putrfs(object.getString("rfs").equals("1"));
                // Each flag is true only for the exact string "1", so a value like "true" or " 1"
                // counts as off.
                Config.applovin_show_banner = object.getString("applovin_show_banner").equals("1");
                Config.applovin_show_inter = object.getString("applovin_show_inter").equals("1");
                Config.admob_show_banner = object.getString("admob_show_banner").equals("1");
                Config.admob_show_inter = object.getString("admob_show_inter").equals("1");
                Config.inter_start = Integer.parseInt(object.getString("inter_start"));
                Config.inter_delay = Integer.parseInt(object.getString("inter_delay"));
                Config.admob_banner = object.getString("admob_banner");
                Config.admob_inter = object.getString("admob_inter");
                DebugLog.d("devtag", "load xong");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
