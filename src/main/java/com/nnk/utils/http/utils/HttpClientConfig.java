/*
 * Mutable settings read by the client builder: a pooling connection manager, its total and
 * per-route limits, and flags for retry handling, the idle-connection monitor and SSL.
 */
package com.nnk.utils.http.utils;

import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class HttpClientConfig {
	private PoolingHttpClientConnectionManager connectionManager;
	/**
	 * Zero, the default, makes the builder use 200 and write that value back here.
	 */
	private int maxtotal;
	/**
	 * Zero makes the builder use 50 per route and write that value back here.
	 */
	private int MaxPerroute ;
	/**
	 * When true, the builder installs a handler that refuses every retry.
	 */
	private boolean EnableRetryHandler=true;
	private boolean EnableMultiThread=false;
	private boolean Https=false;
	public boolean isHttps() {
		return Https;
	}
	public void setHttps(boolean https) {
		Https = https;
	}
	public PoolingHttpClientConnectionManager getConnectionManager() {
		return connectionManager;
	}
	public void setConnectionManager(
			PoolingHttpClientConnectionManager connectionManager) {
		this.connectionManager = connectionManager;
	}
	public int getMaxtotal() {
		return maxtotal;
	}
	public void setMaxtotal(int maxtotal) {
		this.maxtotal = maxtotal;
	}
	public int getMaxPerroute() {
		return MaxPerroute;
	}
	public void setMaxPerroute(int maxPerroute) {
		MaxPerroute = maxPerroute;
	}
	public boolean isEnableRetryHandler() {
		return EnableRetryHandler;
	}
	public void setEnableRetryHandler(boolean enableRetryHandler) {
		EnableRetryHandler = enableRetryHandler;
	}
	public boolean isEnableMultiThread() {
		return EnableMultiThread;
	}
	public void setEnableMultiThread(boolean enableMultiThread) {
		EnableMultiThread = enableMultiThread;
	}
	
	
	
}
