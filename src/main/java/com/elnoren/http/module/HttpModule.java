package com.elnoren.http.module;

import com.google.inject.AbstractModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * RoboGuice module (listed in the roboguice_modules array): the client and the executor that
 * AbstractHttpAsyncService is injected with, one of each for the app.
 */
public class HttpModule extends AbstractModule {

	@Override
	protected void configure() {
	}

	/**
	 * Pooled connections, since requests run on several threads at once.
	 */
	@Provides
	@Singleton
	HttpClient provideHttpClient() {
		return new DefaultHttpClient(new PoolingClientConnectionManager());
	}

	@Provides
	@Singleton
	ExecutorService provideExecutor() {
		return Executors.newFixedThreadPool(4);
	}
}
