/*
 * Keeps every download record in one JSON array string under a single preferences key, and parses
 * the whole array again on each query. Saving and removing both load the list, drop every entry
 * with the task's id and rewrite the entire array with a synchronous commit, so an id appears at
 * most once after a save. A store that fails to parse yields the records read before the bad
 * entry.
 */
package com.elnoren.mobile.downloadcenter.download;

import android.content.Context;
import android.content.SharedPreferences;

import com.elnoren.core.util.ExceptionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads' records, kept as a JSON array in the app's preferences.
 */
public class DownloadStore {

	private static final String TAG = "DownloadStore";
	private static final String KEY_TASKS = "tasks";

	private final SharedPreferences preferences;

	public DownloadStore(Context context) {
		preferences = context.getSharedPreferences("download_store", Context.MODE_PRIVATE);
	}

	public List<DownloadTask> getTasks() {
		List<DownloadTask> tasks = new ArrayList<DownloadTask>();
		try {
			// An absent key reads as an empty JSON array, so a fresh install gives an empty list.
			JSONArray array = new JSONArray(preferences.getString(KEY_TASKS, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				// id and state are required, and getString throws JSONException when either is
				// absent; a missing title becomes empty text.
				tasks.add(new DownloadTask(item.getString("id"), item.optString("title"),
						DownloadState.valueOf(item.getString("state"))));
			}
		} catch (JSONException e) {
			// Records parsed before the bad one are still returned.
			ExceptionUtil.error(TAG, "bad store", e);
		}
		return tasks;
	}

	public DownloadTask findById(String id) {
		// Re-reads the whole store on each call, and returns null when no record has the id.
		for (DownloadTask task : getTasks()) {
			if (task.getId().equals(id)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * Records a download, replacing the record of the same id.
	 */
	public void save(DownloadTask task) {
		List<DownloadTask> tasks = getTasks();
		removeById(tasks, task.getId());
		tasks.add(task);
		write(tasks);
	}

	public void remove(DownloadTask task) {
		List<DownloadTask> tasks = getTasks();
		removeById(tasks, task.getId());
		write(tasks);
	}

	private static void removeById(List<DownloadTask> tasks, String id) {
		// Walks backwards so that removing index i does not shift entries still to be checked. For
		// example, [a, b, a] with id a removes index 2 and then index 0.
		for (int i = tasks.size() - 1; i >= 0; i--) {
			if (tasks.get(i).getId().equals(id)) {
				tasks.remove(i);
			}
		}
	}

	private void write(List<DownloadTask> tasks) {
		JSONArray array = new JSONArray();
		try {
			for (DownloadTask task : tasks) {
				array.put(new JSONObject().put("id", task.getId()).put("title", task.getTitle())
						.put("state", task.getDownloadState().name()));
			}
		} catch (JSONException e) {
			ExceptionUtil.error(TAG, "write", e);
		}
		// commit writes synchronously, so a getTasks call right after sees the change.
		preferences.edit().putString(KEY_TASKS, array.toString()).commit();
	}
}
