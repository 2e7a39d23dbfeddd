/*
 * On an AsyncTask background thread, downloads the URL's body and maps it with the shared Gson to
 * the given class. The result, or null if the download or mapping failed, reaches the callback on
 * the main thread.
 */
package com.fanzhou.task;

import android.content.Context;
import android.os.AsyncTask;

import com.fanzhou.common.GsonUtils;
import com.fanzhou.util.HttpUtils;
import com.google.gson.JsonParseException;

/**
 * Fetches a URL's JSON as the given class off the main thread; the callback gets it, or null.
 */
public class ObjectTask<T> extends AsyncTask<Void, Void, T> {
    private final String url;
    private final Class<T> clazz;
    private final TaskCallback callback;

    /**
     * The context is accepted but not kept.
     */
    public ObjectTask(Context context, String url, Class<T> clazz, TaskCallback callback) {
        this.url = url;
        this.clazz = clazz;
        this.callback = callback;
    }

    @Override
    protected T doInBackground(Void... params) {
        String json = HttpUtils.getString(url);
        try {
            // Malformed JSON throws a JsonParseException subclass and yields null; an empty body
            // also maps to null.
            return json == null ? null : GsonUtils.getInstance().fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
