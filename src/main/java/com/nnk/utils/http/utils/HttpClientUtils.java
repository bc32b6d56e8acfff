package com.nnk.utils.http.utils;

import com.nnk.utils.http.core.HttpRequest;
import com.nnk.utils.http.core.HttpsRequest;
import com.nnk.utils.http.exception.NetWorkException;
import com.nnk.utils.http.interfaces.HttpData;
import com.nnk.utils.http.interfaces.HttpResult;
import com.nnk.utils.http.interfaces.HttpWebRequester;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class HttpClientUtils {
	private Logger log = Logger.getLogger(HttpClientUtils.class);
	private HttpWebRequester httpWebRequester = new HttpRequest();
	private HttpWebRequester httpsWebRequester = new HttpsRequest();

	public String doPost(String destUrl, HttpData postdata)
			throws NetWorkException {
		String respstr = "";
		HttpResult result = null;
		try {
			log.info("post to the destination url:" + destUrl);
			// Reads the entity to log it only when it is repeatable, so a stream is sent whole; a
			// null HttpData or entity fails here and surfaces as NetWorkException.
			HttpEntity entity = postdata.getPostdata();
			log.info("post data:" + (entity.isRepeatable() ? EntityUtils.toString(entity) : entity));
			if (destUrl.toLowerCase().startsWith("https://")) {
				result = httpsWebRequester.doPost(destUrl, postdata);
			} else {
				result = httpWebRequester.doPost(destUrl, postdata);
			}
			// A 404 or a redirect such as 302 returns "" just like a 200 with an empty body, so
			// callers cannot tell these cases apart.
			if (result != null && result.getHttpStatusCode() == 200
					) {
				respstr = result.getResult();
			}
		} catch (Exception e) {
			// The original exception and its message are not kept in the one thrown here.
			throw new NetWorkException("NetWork Exception");
		}
		return respstr;
	}

	/**
	 * Same flow as the two-argument POST, with headMap passed on to the chosen requester.
	 */
	public String doPost(String destUrl, HttpData postdata,
			Map<String, String> headMap) throws NetWorkException {
		String respstr = "";
		HttpResult result = null;
		try {
			log.info("post to the destination url:" + destUrl);
			HttpEntity entity = postdata.getPostdata();
			log.info("post data:" + (entity.isRepeatable() ? EntityUtils.toString(entity) : entity));
			if (destUrl.toLowerCase().startsWith("https://")) {
				result = httpsWebRequester.doPost(destUrl, postdata, headMap);
			} else {
				result = httpWebRequester.doPost(destUrl, postdata, headMap);
			}
			if (result != null && result.getHttpStatusCode() == 200
					) {
				respstr = result.getResult();
			}
		} catch (Exception e) {
			throw new NetWorkException("NetWork Exception");
		}
		return respstr;
	}

	/**
	 * Sends a field map instead of an HttpData, so no entity is read or logged here.
	 */
	public String doPost(String destUrl, Map<String, String> dataMap, Map<String, String> cookies, Map<String, String> headMap) throws NetWorkException{
		String respstr = "";
		HttpResult result = null;
		try {
			log.info("post to the destination url:" + destUrl);
			if (destUrl.toLowerCase().startsWith("https://")) {
				result = httpsWebRequester.doPost(destUrl, dataMap, cookies, headMap);
			} else {
				result = httpWebRequester.doPost(destUrl, dataMap, cookies, headMap);
			}
			if (result != null && result.getHttpStatusCode() == 200
					) {
				respstr = result.getResult();
			}
		} catch (Exception e) {
			throw new NetWorkException("NetWork Exception");
		}
		return respstr;
	}

	/**
	 * Declares Exception, yet every failure in the body still reaches the caller as
	 * NetWorkException.
	 */
	public String doPost(String destUrl, HttpData httpData,
			Map<String, String> cookies, Map<String, String> headMap) throws Exception{
		String respstr = "";
		HttpResult result = null;
		try {
			log.info("post to the destination url:" + destUrl);
			if (destUrl.toLowerCase().startsWith("https://")) {
				result = httpsWebRequester.doPost(destUrl, httpData, cookies,
						headMap);
			} else {
				result = httpWebRequester.doPost(destUrl, httpData, cookies,
						headMap);
			}
			if (result != null && result.getHttpStatusCode() == 200
					) {
				respstr = result.getResult();
			}
		} catch (Exception e) {
			throw new NetWorkException("NetWork Exception");
		}
		return respstr;
	}

	/**
	 * The GET overloads never log a body; they differ only in whether cookies and headers are
	 * passed on.
	 */
	public String doGet(String destUrl, Map<String, String> cookies,
			Map<String, String> headMap) throws NetWorkException {
		String respstr = "";
		HttpResult result = null;
		try {
			log.info("get destination url:" + destUrl);
			if (destUrl.toLowerCase().startsWith("https://")) {
				result = httpsWebRequester.doGet(destUrl, cookies, headMap);
			} else {
				result = httpWebRequester.doGet(destUrl, cookies, headMap);
			}
			if (result != null && result.getHttpStatusCode() == 200
					) {
				
				respstr = result.getResult();
			}
		} catch (Exception e) {
			throw new NetWorkException("NetWork Exception");
		}
		return respstr;
	}

    public String doGet(String destUrl, Map<String, String> cookies) throws NetWorkException {
        String respstr = "";
        HttpResult result = null;
        try {
            log.info("get destination url:" + destUrl);
            if (destUrl.toLowerCase().startsWith("https://")) {
                result = httpsWebRequester.doGet(destUrl, cookies);
            } else {
                result = httpWebRequester.doGet(destUrl, cookies);
            }
            if (result != null && result.getHttpStatusCode() == 200
                    ) {
                respstr = result.getResult();
            }
        } catch (Exception e) {
            throw new NetWorkException("NetWork Exception");
        }
        return respstr;
    }

    /**
     * Takes no cookies or headers, so the requester's plain doGet overload is used.
     */
    public String doGet(String destUrl) throws NetWorkException {
		String respstr = "";
		HttpResult result = null;
		try {
			log.info("get destination url:" + destUrl);
			if (destUrl.toLowerCase().startsWith("https://")) {
				result = httpsWebRequester.doGet(destUrl);
			} else {
				result = httpWebRequester.doGet(destUrl);
			}
			if (result != null && result.getHttpStatusCode() == 200
					) {
				respstr = result.getResult();
			}
		} catch (Exception e) {
			throw new NetWorkException("NetWork Exception");
		}
		return respstr;
	}

	public HttpWebRequester getHttpWebRequester() {
		return httpWebRequester;
	}

	/**
	 * Replacing this requester changes routing for every later non-https call on this instance.
	 */
	public void setHttpWebRequester(HttpWebRequester httpWebRequester) {
		this.httpWebRequester = httpWebRequester;
	}

	public HttpWebRequester getHttpsWebRequester() {
		return httpsWebRequester;
	}

	public void setHttpsWebRequester(HttpWebRequester httpsWebRequester) {
		this.httpsWebRequester = httpsWebRequester;
	}
	/**
	 * Posts to a plain http URL, so the request goes through httpWebRequester; the returned body
	 * is discarded.
	 */
	public static void main(String[] args) {
		HttpClientUtils httpClientUtils = new HttpClientUtils();
		try {
			Map<String , String> headMap = new HashMap<String , String>();
					headMap.put("xx", "yy");
					headMap.put("xx2", "yy2");
					headMap.put("xx3", "yy3");
			httpClientUtils.doPost("http://www.baidu.com", new HttpData() {

				@Override
				public HttpEntity getPostdata() {
					try {
						return new StringEntity("");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				public String getGetdata() {
					return null;
				}
			} , headMap );
			System.err.println();
		} catch (NetWorkException e) {
			e.printStackTrace();
		}
	}
}
