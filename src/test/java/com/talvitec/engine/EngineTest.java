/*
 * Runs Engine's compile, successor and query calls against a model of two templates: P's only edge
 * sends on channel c and Q's only edge receives on it, so the only move is both edges firing
 * together. One Engine is shared by all tests; it is connected once before them and disconnected
 * once after them. Each test compiles its own TalvitecSystem from the MODEL text through
 * DocumentLoader. A query hands its trace to the feedback, which stores the Vector in the trace
 * field for the test to read.
 */
package com.talvitec.engine;

import static org.junit.Assert.*;

import com.talvitec.model.core2.Document;
import com.talvitec.model.io2.DocumentLoader;
import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.SystemLocation;
import com.talvitec.model.system.TalvitecSystem;
import com.talvitec.model.system.Transition;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The engine as the program uses it, against the server stand-in of stubs/. */
public class EngineTest {
	/**
	 * P moves from a to b sending on c, and Q moves from x to y receiving on c; both start in L0.
	 */
	private static final String MODEL = "<model><declaration>chan c; int v;</declaration>" + template("P", "a", "b", "c!")
			+ template("Q", "x", "y", "c?") + "<system>system P, Q;</system></model>";

	private static Engine engine;
	private Vector trace;

	/**
	 * Builds one template with two named locations, L0 as the initial one, and one edge from L0 to
	 * L1 carrying the sync label; the same ids are reused in each template.
	 */
	private static String template(String name, String from, String to, String sync) {
		return "<template><name>" + name + "</name><location id=\"L0\"><label kind=\"name\">" + from + "</label></location>"
				+ "<location id=\"L1\"><label kind=\"name\">" + to + "</label></location><init ref=\"L0\"/><edge><source ref=\"L0\"/>"
				+ "<target ref=\"L1\"/><label kind=\"synchronisation\">" + sync + "</label></edge></template>";
	}

	/**
	 * Only setTrace matters here; length and progress reports are ignored.
	 */
	private final QueryFeedback feedback = new QueryFeedback() {
		public void setLength(int length) {
		}

		public void setCurrent(int current) {
		}

		public void setTrace(char result, Vector vector, int index) {
			trace = vector;
		}
	};

	@BeforeClass
	public static void connect() throws Exception {
		engine = new Engine();
		engine.connect();
	}

	@AfterClass
	public static void disconnect() {
		engine.disconnect();
	}

	private Document document(String xml) throws Exception {
		return new DocumentLoader().load(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test
	public void compileWithAndWithoutProblems() throws Exception {
		Vector problems = new Vector();
		// R is not a declared template, so compile returns null and reports a problem on the
		// system line. Counting from 1, R is the 11th character of "system P, R;".
		assertNull(engine.compile(document(MODEL.replace("system P, Q;", "system P, R;")), problems));
		Problem problem = (Problem) problems.get(0);
		assertEquals("/model/system", problem.getPath());
		assertEquals("error", problem.getType());
		assertEquals(11, problem.getFirstColumn());
		assertEquals(12, problem.getLastColumn());

		problems.clear();
		Document document = document(MODEL);
		TalvitecSystem system = engine.compile(document, problems);
		assertTrue(problems.isEmpty());
		assertEquals(2, system.getNoOfProcesses());
		// The document's first node is template P and the next is Q, so process 1 must hold the
		// second node itself, and process 0's first location must be P's first child.
		assertSame(document.getFirst().getNext(), system.getProcess(1).getTemplate());
		assertSame(document.getFirst().getFirst(), ((SystemLocation) system.getProcess(0).getLocations().get(0)).getLocation());
	}

	@Test
	public void successorsOfASynchronisingPair() throws Exception {
		TalvitecSystem system = engine.compile(document(MODEL), new Vector());
		// From (a, x) only c! together with c? can fire, so there is one transition, with the
		// sender's edge (process 0) before the receiver's.
		Vector transitions = engine.getTransitions(system, engine.getInitialState(system));
		assertEquals(1, transitions.size());
		Transition transition = (Transition) transitions.get(0);
		SystemEdge[] edges = transition.getEdges();
		assertEquals(0, edges[0].getProcess().getIndex());
		assertEquals(1, edges[1].getProcess().getIndex());
		assertEquals("P.a -> P.b  c!, Q.x -> Q.y  c?", transition.getEdgeDescription());
		// In (b, y) no edge leaves either location, so there are no successors.
		assertTrue(engine.getTransitions(system, transition.getTarget()).isEmpty());
	}

	@Test
	public void queriesWithTraces() throws Exception {
		TalvitecSystem system = engine.compile(document(MODEL), new Vector());
		// The shortest trace has two entries: the start entry, which has no edges, and the
		// synchronised step.
		assertEquals('T', engine.query(system, "trace=shortest", "E<> P.b and Q.y", feedback));
		assertEquals(2, trace.size());
		assertNull(((Transition) trace.get(0)).getEdges());
		// Cleared so that the next assertion can only see a trace delivered by the next query.
		trace = null;
		// The state (b, y) has no successors, so "A[] not deadlock" fails, and the trace's second
		// entry ends with P in b.
		assertEquals('F', engine.query(system, "trace=some", "A[] not deadlock", feedback));
		assertEquals("b", ((Transition) trace.get(1)).getTarget().getLocationVector()[0].getName());
		assertEquals('M', engine.query(system, "trace=none", "E<> v > 1", feedback));
		// The parenthesis is never closed; the query must throw EngineException and the engine
		// must stay connected.
		try {
			engine.query(system, "", "E<> (P.a", feedback);
			fail("a malformed query is an error");
		} catch (EngineException e) {
			assertTrue(engine.isConnected());
		}
	}
}
