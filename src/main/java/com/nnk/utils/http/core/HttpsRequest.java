/*
 * Offers the same HttpWebRequester calls as HttpRequest, with HttpUtilsBuilder set to HTTPS before
 * its client is built. Every method is a one-line delegation to an HttpRequest holding that client
 * with the default timeouts and GBK charset, so results, cookie updates and error handling are
 * exactly those of HttpRequest.
 */
package com.nnk.utils.http.core;

import com.nnk.utils.http.interfaces.HttpData;
import com.nnk.utils.http.interfaces.HttpResult;
import com.nnk.utils.http.interfaces.HttpWebRequester;
import com.nnk.utils.http.utils.HttpUtilsBuilder;

import java.util.Map;

public class HttpsRequest implements HttpWebRequester {

	/**
	 * Delegate that does all the request work; it is created once, in the constructor.
	 */
	private HttpRequest httpRequest;
	
	@Override
	public HttpResult doPost(String url, HttpData httpData)
			throws Exception {
		return this.httpRequest.doPost(url, httpData);
	}

	@Override
	public HttpResult doGet(String url) throws Exception {
		return this.httpRequest.doGet(url);
	}

	/**
	 * setHttps(true) is called before build(null), so the flag is already set when this instance's
	 * client is built; being a static call, it is set on HttpUtilsBuilder rather than on this
	 * object.
	 */
	public HttpsRequest(){
		HttpUtilsBuilder.setHttps(true);
		this.httpRequest = new HttpRequest(HttpUtilsBuilder.build(null));
	}
	@Override
	public HttpResult doPost(String url, HttpData httpData,
			Map<String, String> headMap) throws Exception {
		return this.httpRequest.doPost(url, httpData,headMap);
	}

	@Override
	public HttpResult doPost(String url, Map<String, String> nvps,
			Map<String, String> cookiesMap, Map<String, String> headMap)
			throws Exception {
		
		return this.httpRequest.doPost(url, nvps, cookiesMap, headMap);
	}

	@Override
	public HttpResult doGet(String url, Map<String, String> cookiesMap,
			Map<String, String> headMap) throws Exception {
		
		return this.httpRequest.doGet(url, cookiesMap, headMap);
	}

	@Override
	public HttpResult doGet(String url, Map<String, String> cookiesMap)
			throws Exception {

		return this.httpRequest.doGet(url, cookiesMap);
	}

	@Override
	public HttpResult doPost(String url, HttpData httpData,
			Map<String, String> cookiesMap, Map<String, String> headMap)
			throws Exception {
		
		return this.httpRequest.doPost(url, httpData,cookiesMap, headMap);
	}
	

}
