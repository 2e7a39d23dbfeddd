/*
 * A bound Android service that runs HTTP requests off the calling thread, using an injected
 * HttpClient shared by every request and an injected ExecutorService. A client binds and gets the
 * binder, whose getProcessor hands out the AsyncProcessor built in onCreate. From there, execute
 * submits a callable to the executor and returns a Future holding the raw response. executeAsync
 * instead starts a thread that passes the response or IOException to a callback, then aborts the
 * request and consumes its entity.
 */
package com.elnoren.http.module;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.core.HttpProcessor;
import com.elnoren.core.util.ExceptionUtil;
import com.elnoren.document.Book;
import com.elnoren.util.AppCredentials;
import com.google.inject.Inject;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HttpContext;

import roboguice.service.RoboService;

public class AbstractHttpAsyncService extends RoboService {

	public static String action = "";
	private static final String logTag = AbstractHttpAsyncService.class
			.getSimpleName();

	@Inject
	protected HttpClient httpClient;

	@Inject
	protected ExecutorService executor;
	protected AsyncProcessor processor;
	protected IBinder binder = new HttpAsyncClientBinder();

	public class HttpAsyncClientBinder extends Binder {

		/**
		 * Returns the processor created in onCreate; Android runs onCreate before onBind, so a
		 * bound client sees a non-null value.
		 */
		public HttpProcessor getProcessor() {
			ExceptionUtil.log(logTag, "HttpAsyncClientBinder return process");
			return processor;
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();
		ExceptionUtil.log(logTag, "onCreate");
		this.processor = new AsyncProcessor();
	}

	@Override
	public IBinder onBind(Intent intent) {
		ExceptionUtil.log(logTag, "onBind return binder");
		ExceptionUtil.log(logTag, "onBind ACTION " + action);
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ExceptionUtil.log(logTag, "HttpAsyncService is destory.");
	}

	class AsyncProcessor implements HttpProcessor {

		@Override
		public Future<HttpResponse> execute(HttpUriRequest request) {
			ExceptionUtil.log(logTag, "Processor execute");
			return execute(request, null);
		}

		@Override
		public Future<HttpResponse> execute(HttpUriRequest request,
				HttpContext context) {
			ExceptionUtil.log(logTag,
					"Processor--execute.submit(new Callable<HttpResponse>)");
			// The Future's get yields the response, or throws ExecutionException wrapping the
			// IOException from call. This path never aborts the request or consumes the entity, so
			// the caller must release the response itself.
			return executor.submit(new HttpRequestCallable(this, context,
					request));
		}

		@Override
		public boolean isReady() {
			ExceptionUtil.log(logTag, "Processor--isReady");
			// Only the client injection is checked, not the executor.
			return httpClient != null;
		}

		@Override
		public void executeAsync(HttpUriRequest request, HttpContext context,
				Object data, RequestCallback callback) {
			ExceptionUtil
					.log(logTag,
							"Processor----execute.execute(new HttpRequestTask)");
			// Each call starts a new thread rather than using the injected executor, and returns
			// before the request is sent.
			new Thread(new HttpRequestTask(request, context, data, callback))
					.start();
		}

		@Override
		public void executeAsync(HttpUriRequest request, RequestCallback callback) {
			// Both short overloads delegate with null for the missing context and data; a null
			// context later selects the client's default execute.
			this.executeAsync(request, null, null, callback);

		}

		@Override
		public void executeAsync(HttpUriRequest request, Object data,
				RequestCallback callback) {
			this.executeAsync(request, null, data, callback);

		}

	}

	private class HttpRequestCallable implements Callable<HttpResponse> {

		HttpUriRequest request;
		HttpContext context;

		/**
		 * The processor is the one that submits the request; the request runs on the service's
		 * client.
		 */
		HttpRequestCallable(HttpProcessor processor, HttpContext context,
				HttpUriRequest request) {
			this.context = context;
			this.request = request;
		}

		@Override
		public HttpResponse call() throws IOException {
			ExceptionUtil.log(logTag, "Class HttpRequestCallable call");
			// Runs on an executor thread; an IOException leaves call and becomes the Future's
			// failure.
			return httpClient.execute(request, context);
		}
	}

	private class HttpRequestTask implements Runnable {

		HttpUriRequest request;
		HttpProcessor.RequestCallback callback;
		HttpContext context;
		Object data;

		HttpRequestTask(HttpUriRequest request, HttpContext context,
				Object data, HttpProcessor.RequestCallback callback) {
			ExceptionUtil.log(logTag, "Class HttpRequestTask ");
			this.request = request;
			this.data = data;
			this.context = context;
			this.callback = callback;
		}

		@Override
		public void run() {
			ExceptionUtil.log(logTag, "Class HttpRequestTask run");
			// After execute, the callback sees either a response with a null exception, or a null
			// response with the IOException.
			HttpResponse resp = null;
			IOException exception = null;
			Book book = null;
			// Only a Book payload triggers the credential and timeout setup; any other data is
			// just handed back to the callback untouched.
			if (data != null && data instanceof Book) {
				book = (Book) data;
			}
			if (book != null) {
				// These settings change the shared client, so they stay in force for every later
				// request through it, including non-Book ones; the credentials answer only the
				// request's own host. The cast throws if the injected client is not a
				// DefaultHttpClient.
				if (AppCredentials.username != null
						&& AppCredentials.password != null) {
					((DefaultHttpClient) httpClient).getCredentialsProvider()
							.setCredentials(
									new AuthScope(request.getURI().getHost(), request.getURI().getPort()),
									new UsernamePasswordCredentials(
											AppCredentials.username,
											AppCredentials.password));
				}
				((DefaultHttpClient) httpClient).getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 60000);

				((DefaultHttpClient) httpClient).getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 90000);
				// The timeouts above are in milliseconds: 60000 to connect, 90000 between reads.
				try {
					if (context == null) {
						ExceptionUtil.log(logTag,
								"Class HttpRequestTask run context==null opds");
						resp = httpClient.execute(request);
					} else {
						ExceptionUtil.log(logTag,
								"Class HttpRequestTask run context!=null opds");
						resp = httpClient.execute(request, context);
					}
				} catch (IOException ex) {
					ex.printStackTrace();
					exception = ex;
				}
				// The callback runs before the finally block, so it must read the response body
				// inside onResponse. An exception it throws is printed and swallowed, so cleanup
				// still happens.
				try {
					if (callback != null) {
						ExceptionUtil
								.log(logTag,
										"Class HttpRequestTask run callback!=null,  callback.callback()");
						callback.onResponse(request, resp, data, exception);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// If the request is already aborted, for instance by the callback, the entity
					// is left unconsumed.
					if (!request.isAborted()) {
						request.abort();
						consumeEntity(resp);
					}
				}
			} else {
				try {
					if (context == null) {
						ExceptionUtil.log(logTag,
								"Class HttpRequestTask run context==null");
						resp = httpClient.execute(request);
					} else {
						ExceptionUtil.log(logTag,
								"Class HttpRequestTask run context!=null");
						resp = httpClient.execute(request, context);
					}
				} catch (IOException ex) {
					ex.printStackTrace();
					exception = ex;
				}
				try {
					if (callback != null) {
						ExceptionUtil
								.log(logTag,
										"Class HttpRequestTask run callback!=null,  callback.callback()");
						callback.onResponse(request, resp, data, exception);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					if (!request.isAborted()) {
						request.abort();
						consumeEntity(resp);
					}
				}
			}

		}

		/**
		 * Tolerates a null response or entity; a failure while draining the content is printed,
		 * not rethrown.
		 */
		private void consumeEntity(HttpResponse resp) {
			if (resp != null) {
				HttpEntity entity = resp.getEntity();
				if (entity != null) {
					try {
						entity.consumeContent();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
