/*
 * Sends HTTP GET and POST requests through one shared Apache HttpClient and packs the status code,
 * reason phrase and decoded body into an HttpResult. Each call builds its own request and adds any
 * headers. It applies a RequestConfig made from the socket and connect timeout fields, runs the
 * request, decodes the body with the charset field and closes the response in a finally block. The
 * cookie-taking overloads send cookiesMap as one Cookie header; the form POST and the cookie GET
 * write Set-Cookie values back into that same map so it can be passed to the next call. Failures
 * while executing are logged rather than thrown.
 */
package com.nnk.utils.http.core;

import com.nnk.utils.http.interfaces.HttpData;
import com.nnk.utils.http.interfaces.HttpResult;
import com.nnk.utils.http.interfaces.HttpWebRequester;
import com.nnk.utils.http.utils.HttpUtilsBuilder;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class HttpRequest implements HttpWebRequester {
	private Logger log = Logger.getLogger(HttpRequest.class);
	/**
	 * Socket read timeout in milliseconds. Every request reads it when it builds its
	 * RequestConfig, so setSocketTimeOut affects only calls made afterwards.
	 */
	private int socketTimeOut;
	
	/**
	 * Connect timeout in milliseconds; like the socket timeout, it is read anew on each call.
	 */
	private int connecttimeout;
	
	/**
	 * Client that runs every request; this class closes each response, not the client.
	 */
	private CloseableHttpClient client;
	
	/**
	 * Charset name used to decode every response body and, in the form POST, to encode the form
	 * fields; Charset.forName throws for an unknown name.
	 */
	private String charset;
	/**
	 * Posts the entity from httpData with extra headers; a null or empty headMap adds none, and
	 * addHeader adds each entry alongside any existing header of the same name.
	 */
	@Override
	public HttpResult doPost(String url, HttpData httpData, Map<String, String> headMap) throws Exception {
		HttpResult result = new HttpResult();
		HttpPost httpPost = new HttpPost(url);
		if(headMap!=null&&headMap.size()>0){
			for (String key : headMap.keySet()) {
				httpPost.addHeader(key, headMap.get(key));
			}
		}

		// The wait for a connection from the client is fixed at 60000 ms; only the socket and
		// connect timeouts follow the fields.
		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(this.socketTimeOut)
				.setConnectTimeout(this.connecttimeout)
				.setConnectionRequestTimeout(60000).build();
		httpPost.setConfig(requestConfig);

		CloseableHttpResponse response = null;
		HttpEntity resposeEntity = null;
		// A null entity is only logged; the POST is still sent, just without a body.
		if (httpData.getPostdata() == null) {
			log.warn("post data is null please check method getpostData()");
		}
		httpPost.setEntity(httpData.getPostdata());
		// Failures inside this try, such as I/O errors or an unknown charset name, are logged and
		// swallowed, so the caller gets an HttpResult whose status, description and body this
		// method never set.
		try {
			response = this.client.execute(httpPost);
			resposeEntity = response.getEntity();
			String resultstr = EntityUtils.toString(resposeEntity,   
                    Charset.forName(charset)); 
			log.info("post return data: " + resultstr);
            result.setHttpStatusCode(response.getStatusLine().getStatusCode());
            result.setStatusDescription(response.getStatusLine().getReasonPhrase());
            result.setResult(resultstr);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}finally{
			// Runs whether or not reading succeeded, so the response and its connection are
			// released on both paths.
			try {
				if(response!=null)
					response.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Same as the header-only post plus a Cookie header built from cookiesMap, which must not be
	 * null because it is iterated without a check.
	 */
	@Override
	public HttpResult doPost(String url, 
			HttpData httpData,Map<String,String> cookiesMap,
			Map<String, String> headMap) throws Exception {
		HttpResult result = new HttpResult();
		HttpPost httpPost = new HttpPost(url);
		StringBuilder reqCookieStr = new StringBuilder();
		// Entries are joined as name=value followed by "; ", so {a=1, b=2} gives "a=1; b=2; " in
		// the map's iteration order.
		for (Map.Entry<String, String> entry : cookiesMap.entrySet()) {
			reqCookieStr
			.append(entry.getKey())
			.append("=")
			.append(entry.getValue())
			.append("; ");
		}
		httpPost.addHeader("Cookie", reqCookieStr.toString());
		if(headMap!=null&&headMap.size()>0){
			for (String key : headMap.keySet()) {
				httpPost.addHeader(key, headMap.get(key));
			}
		}
		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(this.socketTimeOut)
				.setConnectTimeout(this.connecttimeout)
				.setConnectionRequestTimeout(60000).build();
		httpPost.setConfig(requestConfig);
		
		CloseableHttpResponse response = null;
		HttpEntity resposeEntity = null;
		if (httpData.getPostdata() == null) {
			log.warn("post data is null please check method getpostData()");
		}
		httpPost.setEntity(httpData.getPostdata());
		try {
			response = this.client.execute(httpPost);
			resposeEntity = response.getEntity();
			String resultstr = EntityUtils.toString(resposeEntity,   
                    Charset.forName(charset)); 
			log.info("post return data: " + resultstr);
            
            result.setHttpStatusCode(response.getStatusLine().getStatusCode());
            result.setStatusDescription(response.getStatusLine().getReasonPhrase());
            result.setResult(resultstr);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}finally{
			try {
				if(response!=null)
					response.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Posts httpData's entity with no extra headers; the status is recorded as returned, whatever
	 * its value.
	 */
	@Override
	public HttpResult doPost(String url, HttpData httpData) throws Exception {
		HttpResult result = new HttpResult();
		HttpPost httpPost = new HttpPost(url);
		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(this.socketTimeOut)
				.setConnectTimeout(this.connecttimeout)
				.setConnectionRequestTimeout(60000).build();
		httpPost.setConfig(requestConfig);
		CloseableHttpResponse response = null;
		HttpEntity resposeEntity = null;
		if (httpData.getPostdata() == null) {
			log.warn("post data is null please check method getpostData()");
		}
		httpPost.setEntity(httpData.getPostdata());
		try {
			response = this.client.execute(httpPost);
			resposeEntity = response.getEntity();
			String resultstr = EntityUtils.toString(resposeEntity,   
                    Charset.forName(charset)); 
			log.info("post return data: " + resultstr);
            result.setHttpStatusCode(response.getStatusLine().getStatusCode());
            result.setStatusDescription(response.getStatusLine().getReasonPhrase());
            result.setResult(resultstr);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}finally{
			try {
				if(response!=null)
					response.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Plain GET with no cookies or extra headers, using the same timeouts and charset as the
	 * posts.
	 */
	@Override
	public HttpResult doGet(String url) throws Exception {
		HttpResult result = new HttpResult();
		HttpGet httpGet = new HttpGet(url);
		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(this.socketTimeOut)
				.setConnectTimeout(this.connecttimeout)
				.setConnectionRequestTimeout(60000).build();
		httpGet.setConfig(requestConfig);

		CloseableHttpResponse response = null;
		HttpEntity resposeEntity = null;
		try {
			response = this.client.execute(httpGet);
			resposeEntity = response.getEntity();
			String resultstr = EntityUtils.toString(resposeEntity,   
                    Charset.forName(charset)); 
			log.info("get return data:" + resultstr);
            result.setHttpStatusCode(response.getStatusLine().getStatusCode());
            result.setStatusDescription(response.getStatusLine().getReasonPhrase());
            result.setResult(resultstr);
		} catch (Exception e) {
			// Unlike the posts, this logs only the exception object and also prints the stack
			// trace to standard error.
			log.error(e);
			e.printStackTrace();
		}finally{
			try {
				if(response!=null)
					response.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Uses the given client with defaults of 120000 ms socket timeout, 60000 ms connect timeout
	 * and the GBK charset.
	 */
	public HttpRequest(CloseableHttpClient client){
		this(120000,60000,"GBK",client);
	}
	
	public HttpRequest(int socketTimeOut,
			int connecttimeout,String charset,CloseableHttpClient client){
		this.socketTimeOut = socketTimeOut;
		this.connecttimeout = connecttimeout;
		this.charset = charset;
		this.client = client;
	}
	/**
	 * Same defaults, with a client obtained from HttpUtilsBuilder.build(null).
	 */
	public HttpRequest(){
		this(120000,60000,"GBK",HttpUtilsBuilder.build(null));
	}

	public int getSocketTimeOut() {
		return socketTimeOut;
	}

	public void setSocketTimeOut(int socketTimeOut) {
		this.socketTimeOut = socketTimeOut;
	}

	public int getConnecttimeout() {
		return connecttimeout;
	}

	public void setConnecttimeout(int connecttimeout) {
		this.connecttimeout = connecttimeout;
	}

	public CloseableHttpClient getClient() {
		return client;
	}

	public void setClient(CloseableHttpClient client) {
		this.client = client;
	}

	public String getCharset() {
		return charset;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	
	

	/**
	 * Sends nvps as a URL-encoded form in the charset field. Cookies from a 200 response are
	 * written into cookiesMap, which is also handed to the result through setCookie, so the
	 * caller's map holds the updated cookies.
	 */
	@Override
	public HttpResult doPost(String url, Map<String, String> nvps, Map<String, String> cookiesMap, Map<String, String> headMap)
			throws Exception {
		HttpResult result = new HttpResult();
		HttpPost httpPost = new HttpPost(url);
		StringBuilder reqCookieStr = new StringBuilder();
		for (Map.Entry<String, String> entry : cookiesMap.entrySet()) {
			reqCookieStr
			.append(entry.getKey())
			.append("=")
			.append(entry.getValue())
			.append("; ");
		}
		httpPost.addHeader("Cookie", reqCookieStr.toString());
		if(headMap!=null&&headMap.size()>0){
			for (String key : headMap.keySet()) {
				httpPost.addHeader(key, headMap.get(key));
			}
		}
		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(this.socketTimeOut)
				.setConnectTimeout(this.connecttimeout)
				.setConnectionRequestTimeout(60000).build();
		httpPost.setConfig(requestConfig);
		
		CloseableHttpResponse response = null;
		HttpEntity resposeEntity = null;
		// nvps is only warned about here; the loop below iterates it, so it must be non-null.
		if (nvps == null) {
			log.warn("post data is null please check input");
		}
		List<NameValuePair> list = new LinkedList<NameValuePair>(); 
		for (Map.Entry<String, String> entry : nvps.entrySet()) {
	          list.add(new BasicNameValuePair(entry.getKey(), entry.getValue())); 
	    }  
		// Built outside the try, so an unsupported charset here reaches the caller as an exception
		// instead of being logged.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list,charset);
		// UrlEncodedFormEntity keeps its content as a string, so reading it for the log leaves it
		// readable when the request is sent.
		log.info("post data:"+EntityUtils.toString(entity));
		httpPost.setEntity(entity);
		try {
			response = this.client.execute(httpPost);
			resposeEntity = response.getEntity();
			String resultstr = EntityUtils.toString(resposeEntity,   
                    Charset.forName(charset)); 
			log.info("post return data: " + resultstr);
            // Headers are scanned only for status 200, so the Location and Set-Cookie of a 302 or
            // any other status are not read here.
            if(response.getStatusLine().getStatusCode()==200){
            	Header[] responseHeaders = response.getAllHeaders();
				for (Header header : responseHeaders) {
					// Header names are compared case-sensitively, so only the exact spellings
					// "Set-Cookie" and "Location" are picked up.
					if (header.getName().equals("Set-Cookie")) {
						// Only Set-Cookie values that carry a Domain attribute match, for example
						// "sid=abc; Path=/; Domain=x.com" gives sid -> abc. The name stops at the
						// first "=" and the value at the first ";".
						Pattern p = Pattern.compile("(.+?)=([^;]*);.*?Domain");
						Matcher matcher = p.matcher(header.getValue());
						while (matcher.find()) {
							cookiesMap.put(matcher.group(1),matcher.group(2));
						}
						// Fallback used when the map is still empty after matching: it takes the
						// first segment of the value, so "sid=abc; Path=/" gives sid -> abc. Any
						// cookie passed in keeps the map non-empty and skips this.
						if(cookiesMap.isEmpty()){
							String[] nameValue = header.getValue().split(";")[0].split("=");
							cookiesMap.put(nameValue[0], nameValue[1]);
						}					
					}else if (header.getName().equals("Location")) {
						result.setLocation(header.getValue());
					}
				}
            	
            }
            
            result.setHttpStatusCode(response.getStatusLine().getStatusCode());
            result.setStatusDescription(response.getStatusLine().getReasonPhrase());
            result.setResult(resultstr);
            result.setCookie(cookiesMap);
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}finally{
			try {
				if(response!=null)
					response.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * GET with cookies and headers. Unlike the form POST, it scans the response headers whatever
	 * the status and has no fallback for Set-Cookie values without a Domain attribute, so such
	 * cookies are not added to cookiesMap.
	 */
	@Override
	public HttpResult doGet(String url, Map<String, String> cookiesMap, Map<String, String> headMap)
			throws Exception {
		HttpResult result = new HttpResult();
		HttpGet httpGet = new HttpGet(url);
		RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(this.socketTimeOut)
				.setConnectTimeout(this.connecttimeout)
				.setConnectionRequestTimeout(60000).build();
		httpGet.setConfig(requestConfig);
		// Same "name=value; " joining as the posts; cookiesMap must be non-null.
		StringBuilder reqCookieStr = new StringBuilder();
		for (Map.Entry<String, String> entry : cookiesMap.entrySet()) {
			reqCookieStr
			.append(entry.getKey())
			.append("=")
			.append(entry.getValue())
			.append("; ");
		}
		httpGet.addHeader("Cookie", reqCookieStr.toString());
		if(headMap!=null&&headMap.size()>0){
			for (String key : headMap.keySet()) {
				httpGet.addHeader(key, headMap.get(key));
			}
		}
		CloseableHttpResponse response = null;
		HttpEntity resposeEntity = null;
		try {
			response = this.client.execute(httpGet);
			resposeEntity = response.getEntity();
			String resultstr = EntityUtils.toString(resposeEntity,   
                    Charset.forName(charset)); 
			log.info("get return data:" + resultstr);
			Header[] responseHeaders = response.getAllHeaders();
			for (Header header : responseHeaders) {
				if (header.getName().equals("Set-Cookie")) {
					Pattern p = Pattern.compile("(.+?)=([^;]*);.*?Domain");
					Matcher matcher = p.matcher(header.getValue());
					// Matches are written into the caller's map, so an existing cookie of the same
					// name is replaced by the new value.
					while (matcher.find()) {
						cookiesMap.put(matcher.group(1),matcher.group(2));
					}
				}else if (header.getName().equals("Location")) {
					result.setLocation(header.getValue());
				}
			}
            result.setHttpStatusCode(response.getStatusLine().getStatusCode());
            result.setStatusDescription(response.getStatusLine().getReasonPhrase());
            result.setResult(resultstr);
		} catch (Exception e) {
			log.error(e);
			e.printStackTrace();
		}finally{
			try {
				if(response!=null)
					response.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Adds a fixed browser User-Agent and a Keep-Alive Connection header, then delegates to the
	 * three-argument doGet, which updates cookiesMap in the same way.
	 */
	@Override
	public HttpResult doGet(String url, Map<String, String> cookiesMap) throws Exception {
		Map<String,String> map = new HashMap<String,String>();
		map.put("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:29.0) Gecko/20100101 Firefox/29.0");
		map.put("Connection", "Keep-Alive");
		return this.doGet(url, cookiesMap,map);
	}
}
