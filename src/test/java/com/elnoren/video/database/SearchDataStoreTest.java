/*
 * Checks SearchDataStore and SearchRequest against a local HttpServer that answers by path. One
 * test reads the counts from a good JSON answer. The other checks the failure results for a null
 * URL, a 404, an empty body and text that is not JSON.
 */
package com.elnoren.video.database;

import com.elnoren.mobile.zhangshangxiatu.AppTestRunner;
import com.elnoren.video.request.SearchRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetSocketAddress;
import java.util.Map;

import static org.junit.Assert.*;

@RunWith(AppTestRunner.class)
public class SearchDataStoreTest {
	private static final String URL = "http://search.example/";
	/**
	 * Keys are the request path without its leading slash: "ok" has a total of 57 and two list
	 * entries, "empty" sends no body, and "bad" sends text that is not JSON.
	 */
	private static final Map<String, String> ANSWERS = Map.of("ok", "{\"total\":57,\"list\":[{\"t\":\"a\"},{\"t\":\"b\"}]}",
			"empty", "", "bad", "<html>");
	private HttpServer server;
	private String query;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", ex -> {
			query = ex.getRequestURI().getQuery();
			String answer = ANSWERS.get(ex.getRequestURI().getPath().substring(1));
			// An unknown path gets 404, and a length of -1 tells HttpServer that no body follows,
			// for both 404 and "empty".
			ex.sendResponseHeaders(answer == null ? 404 : 200, answer == null || answer.isEmpty() ? -1 : answer.length());
			ex.getResponseBody().write(answer == null ? new byte[0] : answer.getBytes());
			ex.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void searchGivesResultsCountAndTotal() {
		SearchDataStore store = new SearchDataStore();
		assertEquals(2, store.countResults(URL + "ok?q=v"));
		assertEquals(57, store.search(URL + "ok?q=v").getTotalCount());
		assertEquals(57, store.getDataCountOfServer(URL + "ok?q=v"));
		// query holds only the latest request, the getDataCountOfServer call, so this expects that
		// call to append getcount=1 after q=v.
		assertEquals("q=v&getcount=1", query);
	}

	@Test
	public void failuresGiveTheirCodes() {
		SearchDataStore store = new SearchDataStore();
		String[] urls = {null, URL + "missing", URL + "empty", URL + "bad"};
		for (int code = 0; code < urls.length; code++) {
			SearchRequest request = new SearchRequest();
			request.setUrl(urls[code]);
			// The loop index is the expected code (1 for 404, 2 for an empty body, 3 for
			// non-JSON), except -1 for the null URL.
			assertEquals(code == 0 ? -1 : code, request.process());
			assertEquals(-1, store.countResults(urls[code]));
			assertNull(store.search(urls[code]));
			assertEquals(-1, store.getDataCountOfServer(urls[code]));
		}
	}
}
