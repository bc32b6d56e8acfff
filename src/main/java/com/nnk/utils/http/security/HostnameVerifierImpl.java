/*
 * Checks that an SSL session's certificate matches the requested host by handing every call to
 * HttpClient's browser-compatible hostname verifier.
 */
package com.nnk.utils.http.security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;

public class HostnameVerifierImpl implements HostnameVerifier {

	public boolean verify(String hostname, SSLSession session) {
		return SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER
				.verify(hostname, session);
	}

}
