/*
 * Plain data holder for one HTTP response: numeric status, status text, body text, the Location
 * header value and a cookie map. In the tests, HttpsRequest.doGet and HttpRequest.doPost return
 * it, and callers read it only through its getters.
 */
package com.nnk.utils.http.interfaces;

import java.util.Map;

/**
 * What HttpRequest hands back: status, body, and the Location and cookies it read.
 */
public class HttpResult {
	/**
	 * Primitive, so it reads 0 until a status is set.
	 */
	private int httpStatusCode;
	private String statusDescription;
	private String result;
	/**
	 * Holds the header value as sent, for example "/next", and does not resolve it against the
	 * request URL.
	 */
	private String location;
	/**
	 * Maps a cookie name to its bare value: a "sid=abc; Path=/" header gives the entry sid to abc.
	 */
	private Map<String, String> cookie;
	public int getHttpStatusCode() {
		return httpStatusCode;
	}
	public void setHttpStatusCode(int httpStatusCode) {
		this.httpStatusCode = httpStatusCode;
	}
	public String getStatusDescription() {
		return statusDescription;
	}
	public void setStatusDescription(String statusDescription) {
		this.statusDescription = statusDescription;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public Map<String, String> getCookie() {
		return cookie;
	}
	public void setCookie(Map<String, String> cookie) {
		this.cookie = cookie;
	}
}
