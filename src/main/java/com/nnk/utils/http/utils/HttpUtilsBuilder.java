/*
 * Builds Apache HttpClient instances from one static HttpClientConfig and one static
 * HttpClientBuilder shared by all callers. The static setters fill the config, creating it on
 * first use; build either takes a given config or falls back to that one. Only the first build
 * configures the builder: it sets up the pooling connection manager with default limits,
 * optionally starts an idle-connection sweeper on a daemon thread, installs a no-retry handler and
 * an SSL socket factory. Later calls reuse that builder.
 */
package com.nnk.utils.http.utils;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

public class HttpUtilsBuilder {

	private static Logger log = Logger.getLogger(HttpUtilsBuilder.class);

	/**
	 * Replaced by any non-null config passed to build, so later static setters then change the
	 * caller's object.
	 */
	private static HttpClientConfig clientConfig;
	private static HttpClientBuilder httpClientBuilder;
	/**
	 * A single daemon thread, so at most one idle monitor runs at a time and it does not keep
	 * the JVM alive.
	 */
	private static ExecutorService executors = Executors
			.newSingleThreadExecutor(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r);
					thread.setDaemon(true);
					return thread;
				}
			});

	/**
	 * Uses the config given when it is not null, else the one the static setters filled, or a
	 * fresh default one.
	 */
	public static synchronized CloseableHttpClient build(HttpClientConfig config) {
		if (config != null) {
			clientConfig = config;
		}else{
			checkedConfig();
		}
		// Once the builder exists this block is skipped, so config changes made after the first
		// build do not reach new clients.
		if (httpClientBuilder == null) {
			if (clientConfig.getConnectionManager() == null) {
				PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager();
				clientConfig.setConnectionManager(connectionManager);
			}
			PoolingHttpClientConnectionManager connectionManager = clientConfig
					.getConnectionManager();
			// Zero means unset; for example, a fresh config gives a pool of 200 connections in
			// total.
			if (clientConfig.getMaxtotal() == 0) {
				clientConfig.setMaxtotal(200);
				connectionManager.setMaxTotal(200);
			} else {
				connectionManager.setMaxTotal(clientConfig.getMaxtotal());
			}
			if (clientConfig.getMaxPerroute() == 0) {
				clientConfig.setMaxPerroute(50);
				connectionManager.setDefaultMaxPerRoute(50);
			} else {
				connectionManager.setDefaultMaxPerRoute(clientConfig
						.getMaxPerroute());
			}
			httpClientBuilder = HttpClients.custom();
			// Port 80 on localhost gets its own cap of 50, independent of the default per-route
			// value set above.
			HttpHost localhost = new HttpHost("localhost", 80);

			connectionManager.setMaxPerRoute(new HttpRoute(localhost), 50);
			httpClientBuilder.setConnectionManager(connectionManager);
			// The monitor loops until interrupted and nothing here stops it, so the single
			// daemon executor thread stays busy until the JVM exits.
			if (clientConfig.isEnableMultiThread()) {
				executors.execute(new IdleConnectionMonitorThread(
						connectionManager));
			}

			// The handler answers false for every IOException, so with this flag on, a failed
			// request is never retried.
			if (clientConfig.isEnableRetryHandler()) {
				// 请求重试
				HttpRequestRetryHandler retryHandler = new HttpRequestRetryHandler() {
					public boolean retryRequest(IOException exception,
							int executionCount, HttpContext context) {
						log.info("retry handler is set ,not retry");
						return false;
					}
				};
				httpClientBuilder.setRetryHandler(retryHandler);

			}
			// If the SSL factory cannot be made, the stack trace is printed and the builder keeps
			// its default socket factory.
			if (clientConfig.isHttps()) {
				try {
					SSLConnectionSocketFactory sslsf = SupportSSL();
					httpClientBuilder.setSSLSocketFactory(sslsf);
				} catch (GeneralSecurityException e) {
					e.printStackTrace();
				}
			}
		}
		// Each call returns a new client from the same builder, so all clients share one
		// connection manager and its limits.
		return httpClientBuilder.build();
	}

	private static SSLConnectionSocketFactory SupportSSL()
			throws GeneralSecurityException {
		// Passing null key and trust managers makes the context use the JSSE defaults.
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, null, new SecureRandom());
		SSLConnectionSocketFactory sslsf = new SSLConnectionSocketFactory(sc,
				SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		return sslsf;
	}

	/**
	 * http 连接池管理器监控线程
	 * 
	 * 
	 */
	private static class IdleConnectionMonitorThread extends Thread {

		private final HttpClientConnectionManager connMgr;
		/**
		 * Volatile so that a shutdown() call from another thread is seen by the loop in run().
		 */
		private volatile boolean shutdown;

		public IdleConnectionMonitorThread(HttpClientConnectionManager connMgr) {
			super();
			this.connMgr = connMgr;
		}

		@Override
		public void run() {
			try {
				while (!shutdown) {
					synchronized (this) {
						// Holding the monitor lets the notifyAll in shutdown() wake this wait
						// early; otherwise a sweep runs about every 5 seconds.
						wait(5000);
						// Close expired connections
						connMgr.closeExpiredConnections();
						// Optionally, close connections
						// that have been idle longer than 30 sec
						connMgr.closeIdleConnections(30, TimeUnit.SECONDS);
					}
				}
			} catch (InterruptedException ex) {
				// terminate
			}
		}

		public void shutdown() {
			shutdown = true;
			synchronized (this) {
				notifyAll();
			}
		}

	}

	/**
	 * Each static setter creates the shared config if it is absent and changes only that config,
	 * so the values matter only to a build that has not yet created the builder.
	 */
	public static void setHttps(boolean https) {
		checkedConfig();
		clientConfig.setHttps(https);
	}

	public static void setConnectionManager(
			PoolingHttpClientConnectionManager connectionManager) {
		checkedConfig();
		clientConfig.setConnectionManager(connectionManager);
	}

	public static void setMaxtotal(int maxtotal) {
		checkedConfig();
		clientConfig.setMaxtotal(maxtotal);
	}

	public static void setMaxPerroute(int maxPerroute) {
		checkedConfig();
		clientConfig.setMaxPerroute(maxPerroute);
	}

	public static void setEnableRetryHandler(boolean enableRetryHandler) {
		checkedConfig();
		clientConfig.setEnableRetryHandler(enableRetryHandler);
	}

	public static void setEnableMultiThread(boolean enableMultiThread) {
		checkedConfig();
		clientConfig.setEnableMultiThread(enableMultiThread);
	}

	private static void checkedConfig() {
		if (clientConfig == null) {
			clientConfig = new HttpClientConfig();
		}
	}
}
