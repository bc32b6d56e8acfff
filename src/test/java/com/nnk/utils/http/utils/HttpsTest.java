/*
 * Generates a self-signed localhost certificate with keytool into a temporary PKCS12 store. It
 * makes that store the JVM-wide trust store and serves TLS through RawHttpServer with the same
 * key. HttpsRequest, HttpClientUtils and HostnameVerifierImpl are then checked against that
 * server.
 */
package com.nnk.utils.http.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.nnk.utils.http.core.HttpsRequest;
import com.nnk.utils.http.interfaces.HttpResult;
import com.nnk.utils.http.security.HostnameVerifierImpl;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpsTest {

	private static final String PASSWORD = "changeit";
	@TempDir
	static Path dir;
	private static RawHttpServer server;

	@BeforeAll
	static void start() throws Exception {
		String keystore = dir.resolve("localhost.p12").toString();
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost",
				"-ext", "SAN=dns:localhost", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", keystore, "-storepass", PASSWORD).inheritIO().start();
		// A non-zero exit means there is no usable keystore, so the test stops here before loading
		// it.
		assertEquals(0, keytool.waitFor());
		// These properties must be set before the default SSLContext is first created, because the
		// default trust managers read them when that context is created.
		System.setProperty("javax.net.ssl.trustStore", keystore);
		System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);

		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			store.load(in, PASSWORD.toCharArray());
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		// The server needs only its key managers. Null trust managers and a null random source
		// make the JDK use its defaults.
		context.init(keys.getKeyManagers(), null, null);
		server = new RawHttpServer(context.getServerSocketFactory());
		// Every request in this class gets the same reply, so no test resets it.
		server.answer("200 OK", "secure");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void httpsRequestFirstThenHttpClientUtils() throws Exception {
		// The host must be localhost to match the certificate name.
		String url = "https://localhost:" + server.port() + "/";
		HttpResult result = new HttpsRequest().doGet(url);
		assertEquals(200, result.getHttpStatusCode());
		assertEquals("secure", result.getResult());
		// The same URL through HttpClientUtils must also trust the store and return the body.
		assertEquals("secure", new HttpClientUtils().doGet(url));
	}

	@Test
	void hostnameVerifierChecksTheCertificateName() throws Exception {
		// Connects by IP with the default context, which trusts the generated store, and
		// getSession performs the handshake.
		try (SSLSocket socket = (SSLSocket) SSLContext.getDefault().getSocketFactory()
				.createSocket("127.0.0.1", server.port())) {
			SSLSession session = socket.getSession();
			// The verifier checks the name against the certificate, so localhost passes and the
			// bare IP fails.
			assertTrue(new HostnameVerifierImpl().verify("localhost", session));
			assertFalse(new HostnameVerifierImpl().verify("127.0.0.1", session));
		}
	}
}
