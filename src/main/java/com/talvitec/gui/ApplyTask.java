package com.talvitec.gui;

import com.talvitec.engine.Engine;
import com.talvitec.model.core2.Document;
import com.talvitec.model.system.SystemState;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.EventQueue;

import unnamed.EngineTask;

/**
 * The engine work of SystemInspector.apply: compiles the document (its problems go to the
 * editor tab) and, when it compiles and simulate is set, shows the system in the simulator.
 */
public final class ApplyTask extends EngineTask {
	public final SystemInspector owner;
	public final Document document;
	public final boolean simulate;

	public ApplyTask(SystemInspector inspector, Document document, boolean simulate) {
		this.owner = inspector;
		this.document = document;
		this.simulate = simulate;
	}

	public final void execute(Engine engine) throws Exception {
		TalvitecSystem system = this.owner.compileDocument(this.document);
		// Nothing is simulated when compiling gave no system.
		if (system != null && this.simulate) {
			// The initial state is fetched here on the engine thread, so the Swing code never
			// waits for the server.
			SystemState initial = engine.getInitialState(system);
			// the simulator is a Swing window, so it is shown on the event thread
			EventQueue.invokeLater(new Runnable() {
				public final void run() {
					owner.simulator.simulate(system, initial);
				}
			});
		}

	}
}
