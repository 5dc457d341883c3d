package com.talvitec.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The line connection to a server: the standard input and output of a local server process, or
 * a TCP connection to a remote server.
 */
public class Connection {
	private final Process process;
	private final Socket socket;
	private final String host;
	private final int port;
	private final BufferedReader in;
	private final Writer out;

	/** Starts a local server process. */
	Connection(String[] command) throws IOException {
		ProcessBuilder builder = new ProcessBuilder(command);
		// The server's error output goes straight to this program's error stream, so that pipe
		// never fills unread and blocks the server.
		builder.redirectError(ProcessBuilder.Redirect.INHERIT);
		this.process = builder.start();
		this.socket = null;
		this.host = null;
		// A local process has no host and port 0; getServerHost and getConnectedPort report
		// exactly that.
		this.port = 0;
		this.in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		this.out = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
	}

	/** Connects to a remote server. */
	Connection(String host, int port) throws IOException {
		this.process = null;
		this.socket = new Socket(host, port);
		this.host = host;
		this.port = port;
		this.in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
	}

	public final boolean isRemoteConnection() {
		return socket != null;
	}

	public final String getServerHost() {
		return host;
	}

	public final int getConnectedPort() {
		return port;
	}

	/**
	 * Synchronized because cancel sends from another thread while a query is running; the two
	 * lines must not interleave.
	 */
	final synchronized void send(String line) throws IOException {
		out.write(line);
		out.write('\n');
		// Flushed at once, because the caller then waits for an answer the server cannot give
		// before it has the line.
		out.flush();
	}

	/** The next line from the server, or null at the end. */
	final String receive() throws IOException {
		return in.readLine();
	}

	/** Ends the connection; a thread waiting in receive gets the end or an IOException. */
	final void close() {
		try {
			// Closing the socket ends both directions. For a process, closing its input marks the
			// end of requests before it is destroyed.
			if (socket != null)
				socket.close();
			else
				out.close();
		} catch (IOException e) {
			// the server is gone already
		}
		if (process != null)
			process.destroy();
	}
}
