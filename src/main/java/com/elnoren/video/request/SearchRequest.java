package com.elnoren.video.request;

import com.fanzhou.util.HttpUtils;
import com.fanzhou.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches a search URL and reads its answer: {"total": n, "list": [result, ...]}, where a count
 * answer may leave out the list.
 */
public class SearchRequest {
	private String url;
	private List<JSONObject> resultList = new ArrayList<JSONObject>();
	private int totalCount;

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * @return 0 成功；-1 无地址；1 下载失败；2 数据为空；3 解析失败
	 */
	public int process() {
		if (StringUtils.isEmpty(url)) {
			return -1;
		}
		String data = HttpUtils.getString(url);
		if (data == null) {
			return 1;
		}
		if (data.trim().length() == 0) {
			return 2;
		}
		try {
			JSONObject json = new JSONObject(data);
			totalCount = json.getInt("total");
			JSONArray list = json.optJSONArray("list");
			for (int i = 0; list != null && i < list.length(); i++) {
				resultList.add(list.getJSONObject(i));
			}
		} catch (JSONException e) {
			return 3;
		}
		return 0;
	}

	public List<JSONObject> getResultList() {
		return resultList;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
