/*
 * Runs a search request against a URL and turns its status into a result count, a server-reported
 * total, or the request itself. Each method builds a new SearchRequest, sets the URL, calls
 * process(), and logs any non-zero status. Failures return -1 or null.
 */
package com.elnoren.video.database;

import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.video.request.SearchRequest;

public class SearchDataStore {
	private static final String LOG_TAG = "SearchData";

	/**
	 * @return 请求失败时返回-1；=0，无数据；>0，有数据
	 */
	public int countResults(String url) {
		SearchRequest request = new SearchRequest();
		request.setUrl(url);
		int process = request.process();
		// Only status 0 counts as success; every other value, listed or not, ends in the failure
		// return.
		if (process != 0) {
			if (process == -1) {
				ExceptionUtil.log(LOG_TAG, "");
			} else if (process == 1) {
				ExceptionUtil.log(LOG_TAG, "");
			} else if (process == 2) {
				ExceptionUtil.log(LOG_TAG, "");
			} else {
				ExceptionUtil.log(LOG_TAG, "");
			}
			return -1;
		}
		// A successful request with no rows gives 0 here, unlike the -1 failure.
		return request.getResultList().size();
	}

	/**
	 * 获得搜索结果总条数
	 */
	synchronized public int getDataCountOfServer(String url) {

		// The parameter starts with '&', so url should already carry a query string.
		String newUrl = url + "&getcount=1";
		SearchRequest request = new SearchRequest();
		request.setUrl(newUrl);
		int process = request.process();
		if (process != 0) {
			if (process == -1) {
				ExceptionUtil.log(LOG_TAG, "");
			} else if (process == 1) {
				ExceptionUtil.log(LOG_TAG, "下载失败！- get-DataCountOfServer");
			} else if (process == 2) {
				ExceptionUtil.log(LOG_TAG, "数据长度为0 - get-DataCountOfServer");
			} else {
				ExceptionUtil.log(LOG_TAG, "解析失败！- get-DataCountOfServer");
			}
			return -1;
		}
		// This is the server's total, not the size of the fetched list.
		return request.getTotalCount();
	}

	public SearchRequest search(String url) {
		SearchRequest request = new SearchRequest();
		request.setUrl(url);
		int process = request.process();
		if (process != 0) {
			if (process == -1) {
				ExceptionUtil.log(LOG_TAG, "");
			} else if (process == 1) {
				ExceptionUtil.log(LOG_TAG, "下载失败！- get-DataCountOfServer");
			} else if (process == 2) {
				ExceptionUtil.log(LOG_TAG, "数据长度为0 - get-DataCountOfServer");
			} else {
				ExceptionUtil.log(LOG_TAG, "解析失败！- get-DataCountOfServer");
			}
			// Callers must check for null before reading results.
			return null;
		}
		return request;
	}
}
