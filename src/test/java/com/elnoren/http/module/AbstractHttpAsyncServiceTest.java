package com.elnoren.http.module;

import android.content.Intent;

import com.elnoren.core.HttpProcessor;
import com.elnoren.document.Book;
import com.elnoren.mobile.zhangshangxiatu.AppTestRunner;
import com.elnoren.util.AppCredentials;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

@RunWith(AppTestRunner.class)
public class AbstractHttpAsyncServiceTest {
	private static final String URL = "http://localhost:8080";
	private HttpServer server;
	private HttpProcessor processor;

	@Before
	public void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
		server.createContext("/", ex -> {
			// The echoed body is the method, a space, then the request body: a GET with no body
			// yields "GET " and a POST of hello yields "POST hello".
			byte[] body = (ex.getRequestMethod() + " " + new String(ex.getRequestBody().readAllBytes())).getBytes();
			// Only /secure is guarded. A request without exactly this Basic Authorization value
			// gets a 401 with a challenge and no body (length -1), which the callback renders as
			// "401 ".
			if (ex.getRequestURI().getPath().equals("/secure")
					&& !"Basic dTpw".equals(ex.getRequestHeaders().getFirst("Authorization"))) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"books\"");
				ex.sendResponseHeaders(401, -1);
			} else {
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		server.start();
		// The processor is reached through the binder that onBind returns, so each test gets one
		// from a freshly created service.
		processor = ((AbstractHttpAsyncService.HttpAsyncClientBinder) Robolectric.buildService(AbstractHttpAsyncService.class)
				.create().get().onBind(new Intent())).getProcessor();
	}

	@After
	public void stop() {
		server.stop(0);
		// The credentials are static fields, so they must be reset by hand after each test.
		AppCredentials.username = AppCredentials.password = null;
	}

	/**
	 * Slot 0 holds either the exception handed to the callback or "status body"; slot 1 holds the
	 * data object the callback received. The wait gives up after 20 seconds.
	 */
	private Object[] async(HttpUriRequest request, Object data) throws Exception {
		CompletableFuture<Object[]> got = new CompletableFuture<>();
		processor.executeAsync(request, data, (req, resp, d, e) -> {
			try {
				got.complete(new Object[] {e != null ? e : resp.getStatusLine().getStatusCode() + " " + EntityUtils.toString(resp.getEntity()), d});
			} catch (Exception x) {
				got.completeExceptionally(x);
			}
		});
		return got.get(20, TimeUnit.SECONDS);
	}

	@Test
	public void executeGivesFutureOfResponse() throws Exception {
		assertEquals("GET ", EntityUtils.toString(processor.execute(new HttpGet(URL + "/a")).get(20, TimeUnit.SECONDS).getEntity()));
	}

	@Test
	public void executeAsyncReachesCallback() throws Exception {
		HttpPost post = new HttpPost(URL + "/a");
		post.setEntity(new StringEntity("hello"));
		Object[] got = async(post, "payload");
		assertEquals("200 POST hello", got[0]);
		assertEquals("payload", got[1]);
		// An unresolvable host is expected to reach the callback as an UnknownHostException
		// instead of being thrown from executeAsync.
		assertTrue(async(new HttpGet("http://nohost.example/"), null)[0] instanceof UnknownHostException);
	}

	@Test
	public void bookPayloadSendsCredentials() throws Exception {
		AppCredentials.username = "u";
		AppCredentials.password = "p";
		// With credentials set, a plain request to /secure still gets a 401. With a Book as data,
		// the same request is expected to reach a 200. The same path on another host is expected
		// to stay at 401.
		assertEquals("401 ", async(new HttpGet(URL + "/secure"), null)[0]);
		assertEquals("200 GET ", async(new HttpGet(URL + "/secure"), new Book())[0]);
		assertEquals("401 ", async(new HttpGet("http://share.example:8080/secure"), null)[0]);
	}
}
