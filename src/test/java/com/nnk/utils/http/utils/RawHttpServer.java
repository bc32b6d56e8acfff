package com.nnk.utils.http.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ServerSocketFactory;

/**
 * Answers each request on 127.0.0.1 with the response set, its header names written as given,
 * and keeps the head and body of the last request.
 */
class RawHttpServer implements AutoCloseable {
	private static final Pattern CONTENT_LENGTH = Pattern.compile("(?i)content-length:\\s*(\\d+)");
	private final ServerSocket server;
	private volatile byte[] response;
	volatile String head;
	volatile byte[] body;

	RawHttpServer(ServerSocketFactory factory) throws IOException {
		// Loopback only, on a free port, with a backlog of 50.
		server = factory.createServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// A default empty 200 reply, so a request made before any answer call still gets a
		// response.
		answer("200 OK", "");
		Thread thread = new Thread(this::serve);
		// Daemon, so the thread blocked in accept does not keep the JVM running.
		thread.setDaemon(true);
		thread.start();
	}

	int port() {
		return server.getLocalPort();
	}

	/** statusAndHeaders: "200 OK", with any further header lines after "\r\n". */
	void answer(String statusAndHeaders, String content) {
		// Content-Length counts chars; ISO-8859-1 writes one byte per char, so it matches for
		// characters in that set.
		response = ("HTTP/1.1 " + statusAndHeaders + "\r\nContent-Length: " + content.length()
				+ "\r\nConnection: close\r\n\r\n" + content).getBytes(StandardCharsets.ISO_8859_1);
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket socket = server.accept()) {
				socket.setSoTimeout(5000);
				InputStream in = new BufferedInputStream(socket.getInputStream());
				StringBuilder text = new StringBuilder();
				int c;
				// Reads one byte at a time up to the blank line, so no body bytes end up in the
				// head.
				while (text.indexOf("\r\n\r\n") < 0 && (c = in.read()) >= 0) {
					text.append((char) c);
				}
				Matcher length = CONTENT_LENGTH.matcher(text);
				// With no Content-Length header the body is empty; "Content-Length: 7" reads
				// exactly 7 bytes.
				body = in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
				head = text.toString();
				// Connection: close in the reply means each request comes on its own connection.
				socket.getOutputStream().write(response);
			} catch (IOException e) {
				// a client that hung up, or the server closed
			}
		}
	}

	@Override
	public void close() throws IOException {
		server.close();
	}
}
