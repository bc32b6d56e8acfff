/*
 * Drives HttpClientUtils, and HttpRequest once, against RawHttpServer: a local socket server that
 * replies with a preset status, headers and body, and keeps the head and body of the last request.
 * The server is static and shared. Each test sets answer before making a request, then inspects
 * server.head and server.body. So each assert describes only the most recent request.
 */
package com.nnk.utils.http.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nnk.utils.http.core.HttpRequest;
import com.nnk.utils.http.exception.NetWorkException;
import com.nnk.utils.http.interfaces.HttpData;
import com.nnk.utils.http.interfaces.HttpResult;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.net.ServerSocketFactory;

import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class HttpClientUtilsTest {

	private static RawHttpServer server;
	private static String url;
	private final HttpClientUtils utils = new HttpClientUtils();

	@BeforeAll
	static void start() throws Exception {
		server = new RawHttpServer(ServerSocketFactory.getDefault());
		url = "http://127.0.0.1:" + server.port() + "/path";
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void getGivesBodyOnlyFor200() throws Exception {
		server.answer("200 OK", "hello");
		assertEquals("hello", utils.doGet(url));
		assertTrue(server.head.startsWith("GET /path HTTP/1.1"));

		server.answer("404 Not Found", "missing");
		// A non-200 status gives an empty string, not the body and not an exception.
		assertEquals("", utils.doGet(url));

		// The port is free when checked and then closed, so a connection there is refused.
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		// A refused connection also yields an empty string, while the malformed host at 413 (it
		// contains a space) raises NetWorkException.
		assertEquals("", utils.doGet("http://127.0.0.1:" + closedPort + "/"));
		assertThrows(NetWorkException.class, () -> utils.doGet("http://bad host/"));
	}

	@Test
	void getSendsCookiesAndHeadersAndReadsSetCookie() throws Exception {
		server.answer("200 OK\r\nSet-Cookie: sid=abc; Path=/; Domain=localhost", "ok");
		Map<String, String> cookies = new HashMap<>(Map.of("a", "1"));
		assertEquals("ok", utils.doGet(url, cookies, Map.of("X-Test", "yes")));
		// Sent cookies are expected as name=value pairs, each followed by "; ", trailing separator
		// included.
		assertTrue(server.head.contains("Cookie: a=1; \r\n"), server.head);
		assertTrue(server.head.contains("X-Test: yes\r\n"), server.head);
		assertEquals("abc", cookies.get("sid"));
	}

	/**
	 * Wraps an entity as HttpData for the post methods. getGetdata returns null because only the
	 * post body is used.
	 */
	private static HttpData data(HttpEntity entity) {
		return new HttpData() {
			@Override
			public HttpEntity getPostdata() {
				return entity;
			}

			@Override
			public String getGetdata() {
				return null;
			}
		};
	}

	private static HttpData stream(String text) {
		// Passes text.length() as the content length, which equals the byte count only for ASCII
		// text. A stream entity can be read only once, so each post builds a new one.
		return data(new InputStreamEntity(new ByteArrayInputStream(text.getBytes()), text.length()));
	}

	@Test
	void postSendsBodyHeadersAndCookies() throws Exception {
		// StringEntity can be sent more than once, so the same data object serves both posts at
		// 448 and 452.
		HttpData data = data(new StringEntity("payload", StandardCharsets.UTF_8));
		server.answer("200 OK", "done");
		assertEquals("done", utils.doPost(url, data, Map.of("X-Test", "yes")));
		assertEquals("payload", new String(server.body, StandardCharsets.UTF_8));
		assertTrue(server.head.contains("X-Test: yes\r\n"), server.head);

		assertEquals("done", utils.doPost(url, data, new HashMap<>(Map.of("a", "1")), Map.of()));
		assertTrue(server.head.contains("Cookie: a=1; \r\n"), server.head);
		assertEquals("payload", new String(server.body, StandardCharsets.UTF_8));

		assertEquals("done", utils.doPost(url, stream("streamed")));
		assertEquals("streamed", new String(server.body, StandardCharsets.UTF_8));
		assertEquals("done", utils.doPost(url, stream("streamed too"), Map.of()));
		assertEquals("streamed too", new String(server.body, StandardCharsets.UTF_8));
	}

	@Test
	void formPostIsGbkEncodedAndReadsCookieAndLocation() throws Exception {
		server.answer("200 OK\r\nSet-Cookie: sid=abc; Path=/; Domain=localhost\r\nLocation: /next", "ok");
		Map<String, String> cookies = new HashMap<>();
		// The form value is sent URL-encoded as GBK. URL encoding leaves only ASCII, so the body
		// is read back as US-ASCII and compared with URLEncoder's GBK output.
		assertEquals("ok", utils.doPost(url, Map.of("name", "张三"), cookies, Map.of()));
		assertEquals("name=" + URLEncoder.encode("张三", "GBK"), new String(server.body, StandardCharsets.US_ASCII));
		assertEquals("abc", cookies.get("sid"));

		// The server still replies with the response set at 464, so HttpRequest must expose both
		// the Location header and the sid cookie in its HttpResult.
		HttpResult result = new HttpRequest().doPost(url, Map.of("k", "v"), new HashMap<>(), Map.of());
		assertEquals("/next", result.getLocation());
		assertEquals("abc", result.getCookie().get("sid"));
	}
}
