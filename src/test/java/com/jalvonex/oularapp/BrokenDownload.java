/*
 * Serves one broken response on a loopback port chosen by the system. A thread accepts a single
 * connection and skips the request headers up to the blank line. It then declares a chunk of hex
 * 400 (1024) bytes, sends only 100 zero bytes and closes both sockets. The address is returned at
 * once, before anything connects.
 */
package com.jalvonex.oularapp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/** A download whose connection drops partway: one request on 127.0.0.1, answered with the start of a body and then closed. */
public class BrokenDownload {

	/** The address of a file called name that breaks off after 100 of its 1024 bytes. */
	public static String url(String name) throws IOException {
		// Port 0 lets the system pick a free port; a backlog of one is enough for the single
		// request.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
					while (in.readLine().length() > 0) {
					}
					OutputStream out = s.getOutputStream();
					out.write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n".getBytes("ISO-8859-1"));
					out.write(new byte[100]);
					s.close();
					server.close();
				} catch (IOException e) {
				}
			}
		}.start();
		return "http://127.0.0.1:" + server.getLocalPort() + "/" + name;
	}
}
