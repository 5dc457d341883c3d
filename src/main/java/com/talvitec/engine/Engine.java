package com.talvitec.engine;

import com.talvitec.model.system.SystemState;
import com.talvitec.model.system.TalvitecSystem;
import java.io.IOException;
import java.util.Vector;

public class Engine {
	public Connection stub;

	public Engine() throws IOException, EngineException {
	}

	public void connected() throws IOException, EngineException { throw new UnsupportedOperationException("issue #6"); }
	public void disconnected() { throw new UnsupportedOperationException("issue #6"); }
	public final void disconnect() { throw new UnsupportedOperationException("issue #6"); }
	public final void cancel() { throw new UnsupportedOperationException("issue #6"); }
	public final String getVersion() throws IOException, EngineException { throw new UnsupportedOperationException("issue #6"); }
	public final String getOptionsInfo() throws IOException, EngineException { throw new UnsupportedOperationException("issue #6"); }
	public final Vector getTransitions(TalvitecSystem system, SystemState state) throws EngineException, IOException { throw new UnsupportedOperationException("issue #6"); }
	public final char query(TalvitecSystem system, String options, String formula, QueryFeedback feedback) throws EngineException, IOException { throw new UnsupportedOperationException("issue #6"); }
}
