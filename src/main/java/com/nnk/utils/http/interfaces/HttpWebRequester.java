/*
 * Contract for sending HTTP requests that return an HttpResult: POST from an HttpData entity or a
 * field map, and GET from a URL, each optionally with cookie and header maps. Every method
 * declares Exception, so implementations can pass any failure up to the caller.
 */
package com.nnk.utils.http.interfaces;

import java.util.Map;

public interface HttpWebRequester {
	HttpResult doPost(String destUrl, HttpData postdata) throws Exception;

	HttpResult doPost(String destUrl, HttpData postdata,
	                  Map<String, String> headMap) throws Exception;

	HttpResult doGet(String destUrl) throws Exception;

	HttpResult doPost(String destUrl, Map<String, String> dataMap,
	                  Map<String, String> cookies, Map<String, String> headMap)
			throws Exception;

	HttpResult doGet(String destUrl, Map<String, String> cookies,
	                 Map<String, String> headMap) throws Exception;

    HttpResult doGet(String destUrl, Map<String, String> cookies)
            throws Exception;
	
	HttpResult doPost(String destUrl, HttpData postdata,
	                  Map<String, String> cookies, Map<String, String> headMap)
			throws Exception;
	
}
