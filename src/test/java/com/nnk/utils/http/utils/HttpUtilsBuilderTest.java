/*
 * Checks that a connection manager and pool limits, set through HttpUtilsBuilder's static setters,
 * are applied to that same manager when build runs: a total of 10 and 5 per route.
 */
package com.nnk.utils.http.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.junit.jupiter.api.Test;

class HttpUtilsBuilderTest {

	@Test
	void settersBeforeFirstBuildReachThePool() {
		PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager();
		HttpUtilsBuilder.setConnectionManager(manager);
		HttpUtilsBuilder.setMaxtotal(10);
		HttpUtilsBuilder.setMaxPerroute(5);
		HttpUtilsBuilder.build(null);
		assertEquals(10, manager.getMaxTotal());
		assertEquals(5, manager.getDefaultMaxPerRoute());
	}
}
