package com.talvitec.engine;

import com.talvitec.gui.Main;
import com.talvitec.model.core2.Document;
import com.talvitec.model.core2.Node;
import com.talvitec.model.core2.Template;
import com.talvitec.model.io2.DocumentWriter;
import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.SystemProcess;
import com.talvitec.model.system.SystemState;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.Transition;
import com.talvitec.model.system.Translator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * Client of the verification server. The server is a local process started from
 * Main.serverCommand, or a remote one at Main.serverHost and Main.serverPort when both are set.
 * Requests are lines; every answer ends with a line "ok" or "error message" (see the top comment
 * of stubs/VerificationServer.java). Calls are serialized on the engine object; cancel and
 * disconnect are not, so they can stop a running query.
 */
public class Engine {
	/**
	 * Volatile because cancel and disconnect read it without the engine lock; null means not
	 * connected.
	 */
	public volatile Connection stub;

	/** The system whose model the server holds now. */
	private TalvitecSystem loaded;

	/** The model text of every compiled system, to load it again when another was compiled since. */
	private final Map models = new WeakHashMap();

	public Engine() throws IOException, EngineException {
	}

	/** Called when a connection has been made. */
	public void connected() throws IOException, EngineException {
	}

	/** Called when the connection has been closed. */
	public void disconnected() {
	}

	public final synchronized void connect() throws IOException, EngineException {
		// Any earlier connection, with its server process, is ended first.
		disconnect();
		// Remote only when the host is non-empty and the port positive. The command is split on
		// runs of spaces, so one argument cannot hold a space.
		if (Main.serverHost.length() > 0 && Main.serverPort > 0)
			stub = new Connection(Main.serverHost, Main.serverPort);
		else
			stub = new Connection(Main.serverCommand.trim().split(" +"));
		// A new server holds no model yet.
		loaded = null;
		try {
			connected();
		} catch (IOException | EngineException e) {
			// a server that does not answer its first requests is not connected
			disconnect();
			throw e;
		}
	}

	/**
	 * Not synchronized, so it can cut off a query holding the lock.
	 */
	public final void disconnect() {
		Connection connection = stub;
		if (connection == null)
			return;
		// Cleared before closing, so a receive that fails on this connection sees a different stub
		// and does not disconnect a second time.
		stub = null;
		connection.close();
		disconnected();
	}

	public final boolean isConnected() {
		return stub != null;
	}

	/** Asks the server to stop the running query, which then fails with an EngineException. */
	public final void cancel() {
		// Read once, since disconnect may clear stub between the test and the send.
		Connection connection = stub;
		try {
			if (connection != null)
				connection.send("cancel");
		} catch (IOException e) {
			// the connection is lost; the waiting query finds out itself
		}
	}

	public final synchronized String getVersion() throws IOException, EngineException {
		return value((String) request("version").get(0));
	}

	public final synchronized String getOptionsInfo() throws IOException, EngineException {
		StringBuffer buffer = new StringBuffer();
		List lines = request("options");
		for (int i = 0; i < lines.size(); i++)
			buffer.append(value((String) lines.get(i))).append('\n');
		return buffer.toString();
	}

	/**
	 * Sends the document to the server and adds the problems it finds to the vector. Returns the
	 * system over the document's templates, or null when there is an error.
	 */
	public final synchronized TalvitecSystem compile(Document document, Vector problems) throws IOException, EngineException {
		// The model goes out as UTF-8 text, matching the connection's encoding.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DocumentWriter.write(document, out);
		String model = out.toString("UTF-8");
		// Cleared before the request, so if it fails the next load sends a model again.
		loaded = null;
		List lines = request("model " + escape(model));
		Vector templates = new Vector();
		for (Node node = document.getFirst(); node != null; node = node.getNext())
			if (node instanceof Template)
				templates.add(node);
		Vector processes = new Vector();
		boolean error = false;
		Map arguments = null;
		String[] process = null;
		// One pass past the end with a sentinel "end" line, so the last process and its arguments
		// are still added.
		for (int i = 0; i <= lines.size(); i++) {
			String line = i < lines.size() ? (String) lines.get(i) : "end";
			// The limit of 8 keeps spaces in the message. "problem error p 1 2 1 5 bad name" gives
			// words[7] = "bad name".
			String[] words = line.split(" ", 8);
			// A process is complete once a line other than "arg" follows it.
			if (process != null && !line.startsWith("arg ")) {
				int index = Integer.parseInt(process[1]);
				// The process line is "process templateIndex name"; the index counts only the
				// document's templates, in document order.
				processes.add(new SystemProcess(processes.size(), process[2], (Template) templates.get(index), new Translator(arguments)));
				process = null;
			}
			if (words[0].equals("problem")) {
				problems.add(new Problem(words[1], words[2], words[7], Integer.parseInt(words[3]), Integer.parseInt(words[4]), Integer.parseInt(words[5]), Integer.parseInt(words[6])));
				// Warnings do not fail the compile; one "error" problem does.
				error |= words[1].equals("error");
			} else if (words[0].equals("process")) {
				process = line.split(" ", 3);
				arguments = new LinkedHashMap();
			} else if (words[0].equals("arg")) {
				String[] arg = line.split(" ", 3);
				arguments.put(arg[1], arg[2]);
			}
		}
		// On error the system is neither stored nor loaded.
		if (error)
			return null;
		TalvitecSystem system = new TalvitecSystem((SystemProcess[]) processes.toArray(new SystemProcess[processes.size()]));
		models.put(system, model);
		loaded = system;
		return system;
	}

	public final synchronized SystemState getInitialState(TalvitecSystem system) throws IOException, EngineException {
		load(system);
		// The answer is "initial" followed by one location index per process.
		String[] words = ((String) request("initial").get(0)).split(" ");
		return state(system, words, 1);
	}

	/** The transitions enabled in the state: a Vector of Transition. */
	public final synchronized Vector getTransitions(TalvitecSystem system, SystemState state) throws EngineException, IOException {
		load(system);
		StringBuffer request = new StringBuffer("successors");
		SystemLocation[] locations = state.getLocationVector();
		for (int i = 0; i < locations.length; i++)
			request.append(' ').append(locations[i].getIndex());
		Vector transitions = new Vector();
		List lines = request(request.toString());
		for (int i = 0; i < lines.size(); i++)
			transitions.add(transition(system, state, ((String) lines.get(i)).split(" ")));
		return transitions;
	}

	/**
	 * Checks the formula and answers 'T' (satisfied), 'F' (not satisfied) or 'M' (maybe). When the
	 * options ask for a trace and there is one, the feedback gets its length, the progress of its
	 * transfer and then the trace (a Vector of Transition, the first Transition(null, null, initial)).
	 */
	public final char query(TalvitecSystem system, String options, String formula, QueryFeedback feedback) throws EngineException, IOException {
		// Zero means no "result" line has arrived.
		char result = 0;
		Vector trace = null;
		synchronized (this) {
			load(system);
			Connection connection = connection();
			connection.send("query " + escape(options) + "\t" + escape(formula));
			// Lines are read here instead of through request, so the feedback sees each step as it
			// arrives.
			for (String line = receive(connection); !line.equals("ok"); line = receive(connection)) {
				String[] words = line.split(" ");
				if (words[0].equals("error"))
					throw new EngineException(value(line));
				else if (words[0].equals("result"))
					result = words[1].charAt(0);
				else if (words[0].equals("trace")) {
					trace = new Vector();
					feedback.setLength(Integer.parseInt(words[1]));
				} else if (words[0].equals("step")) {
					// The first step has no source; every later step starts at the previous
					// target.
					SystemState source = trace.isEmpty() ? null : ((Transition) trace.lastElement()).getTarget();
					trace.add(transition(system, source, words));
					feedback.setCurrent(trace.size());
				}
			}
		}
		if (result == 0)
			throw new EngineException("The server gave no result.");
		// outside the lock: the feedback may wait for the user
		if (trace != null)
			feedback.setTrace(result, trace, 0);
		return result;
	}

	/** Makes the server hold the model of the system. */
	private void load(TalvitecSystem system) throws IOException, EngineException {
		// A system counts as loaded only if it is this very object.
		if (system == loaded)
			return;
		String model = (String) models.get(system);
		if (model == null)
			throw new EngineException("The system has not been compiled.");
		request("model " + escape(model));
		// Set only after the server accepted the model.
		loaded = system;
	}

	/** A state from location indices, starting at words[from]. */
	private static SystemState state(TalvitecSystem system, String[] words, int from) throws EngineException {
		SystemLocation[] locations = new SystemLocation[system.getNoOfProcesses()];
		// Checked before any index is parsed, so a short line cannot read past the array.
		if (words.length - from != locations.length)
			throw new EngineException("The server's state does not fit the system.");
		for (int i = 0; i < locations.length; i++)
			locations[i] = (SystemLocation) system.getProcess(i).getLocations().get(Integer.parseInt(words[from + i]));
		return new SystemState(locations);
	}

	/** A transition from "keyword n process edge ... target locations"; n = 0 gives the first entry of a trace. */
	private static Transition transition(TalvitecSystem system, SystemState source, String[] words) throws EngineException {
		// "step 2 0 3 1 1 4 5" with two processes gives edge 3 of process 0, edge 1 of process 1,
		// and target locations 4 and 5 read from words[6].
		int count = Integer.parseInt(words[1]);
		SystemEdge[] edges = new SystemEdge[count];
		for (int i = 0; i < count; i++)
			edges[i] = (SystemEdge) system.getProcess(Integer.parseInt(words[2 + 2 * i])).getEdges().get(Integer.parseInt(words[3 + 2 * i]));
		return new Transition(source, count == 0 ? null : edges, state(system, words, 2 + 2 * count));
	}

	private Connection connection() throws EngineException {
		Connection connection = stub;
		if (connection == null)
			throw new EngineException("Not connected to a server.");
		return connection;
	}

	/** The next line; at the end of the connection it is closed and an IOException thrown. */
	private String receive(Connection connection) throws IOException {
		String line = connection.receive();
		if (line == null) {
			// Only the current connection is disconnected, so a connection already replaced or
			// closed does not call disconnected again.
			if (stub == connection)
				disconnect();
			throw new IOException("The server closed the connection.");
		}
		return line;
	}

	/** Sends a request and returns the lines of the answer before its "ok". */
	private List request(String line) throws IOException, EngineException {
		Connection connection = connection();
		connection.send(line);
		Vector lines = new Vector();
		for (String answer = receive(connection); !answer.equals("ok"); answer = receive(connection)) {
			// An "error" line ends the answer in place of "ok".
			if (answer.startsWith("error"))
				throw new EngineException(value(answer));
			lines.add(answer);
		}
		return lines;
	}

	/** The text after the keyword of a line. */
	private static String value(String line) {
		int space = line.indexOf(' ');
		// "version 4.1" gives "4.1"; a line without a space gives "".
		return space < 0 ? "" : line.substring(space + 1);
	}

	private static String escape(String text) {
		// Backslashes are doubled first, so the escapes added after them are not doubled too.
		// Escaping keeps a multi-line model on one line and frees the tab that separates the
		// options from the formula.
		return text.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
	}
}
