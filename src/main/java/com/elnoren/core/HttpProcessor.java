package com.elnoren.core;

import java.io.IOException;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

/**
 * Runs HTTP requests for its callers, either handing back a Future or answering a callback.
 */
public interface HttpProcessor {

	Future<HttpResponse> execute(HttpUriRequest request);

	Future<HttpResponse> execute(HttpUriRequest request, HttpContext context);

	boolean isReady();

	void executeAsync(HttpUriRequest request, HttpContext context, Object data,
			RequestCallback callback);

	void executeAsync(HttpUriRequest request, RequestCallback callback);

	void executeAsync(HttpUriRequest request, Object data,
			RequestCallback callback);

	interface RequestCallback {

		/**
		 * Called once per request, with the response or, when the request failed, the exception.
		 */
		void onResponse(HttpUriRequest request, HttpResponse response,
				Object data, IOException exception);
	}
}
