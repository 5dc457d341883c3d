/*
 * Runnable that runs one EngineTask against the owner's engine and passes any Throwable the task
 * throws to EngineTask.reportError on the event thread.
 */
package com.talvitec.gui;

import java.awt.EventQueue;

import unnamed.EngineTask;

public final class EngineTaskRunner implements Runnable {
	public final EngineTask task;
	public final SystemInspector owner;

	public EngineTaskRunner(SystemInspector inspector, EngineTask task) {
		this.owner = inspector;
		this.task = task;
	}

	public final void run() {
		// Catching Throwable keeps any failure of the task from escaping run.
		try {
			this.task.execute(SystemInspector.getEngine(this.owner));
		} catch (Throwable e) {
			// report the failure on the event thread
			EventQueue.invokeLater(new Runnable() {
				public final void run() {
					EngineTask.reportError(e);
				}
			});
		}

	}
}
