/*
 * Supplies a request's POST body as an HttpEntity and its GET data as text.
 */
package com.nnk.utils.http.interfaces;

import org.apache.http.HttpEntity;

public abstract class HttpData {
	public abstract HttpEntity getPostdata();
	public abstract String getGetdata();
}
