package com.talvitec.gui.simulator;

import com.talvitec.engine.Engine;
import com.talvitec.gui.Main;
import com.talvitec.model.system.SystemState;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.EventQueue;
import java.util.Vector;

import unnamed.SuccessorsUpdate;

/**
 * This thread is responsible for computing transitions from the last recorded system state.
 * The calling thread will thus not be blocked.
 */
public class UpdateThread extends Thread {
    /**
     * This flag is read and written only under this object's monitor.
     */
    private boolean requested = false;
    public final Simulator simulator;
    
    /**
     * Constructs and starts an update thread.
     */
    public UpdateThread (Simulator simulator) {
        super();
        // The field is set before start(), so run() always sees the simulator.
        this.simulator = simulator;
        start();
    }
    /**
     * Waits until another thread has called requestUpdate(). Then computes the possible
     * transitions from the last recorded state with the engine and hands them over to the
     * event dispatch thread.
     */
    @Override
    public final void run() {
        try {
            while(true) {
                SystemState state;
                // The flag is cleared and the state read under the same lock as requestUpdate, so
                // a request made during a computation sets the flag again and triggers another
                // pass rather than being lost.
                synchronized (this) {
                    // Looping guards against spurious wakeups.
                    while(!requested)
                        wait();
                    requested = false;
                    state = Simulator.getLastState(simulator);
                }
                Engine engine = Simulator.getEngineContext(simulator).engine;
                // The engine is shared, so calls to it are serialized on the engine object.
                synchronized (engine){
                    try{
                        // The system is read at compute time from the simulator's shared pointer.
                        final Vector transitions = engine.getTransitions((TalvitecSystem)Simulator.getSystemPointer(simulator).value, state);
                        // Results go to the event dispatch thread, because Swing models must only
                        // be changed there.
                        EventQueue.invokeLater(new SuccessorsUpdate(this, state, transitions));
                    }
                    catch (final Exception e){
                        // Errors are reported on the event dispatch thread and the loop continues,
                        // so one failure does not stop later updates.
                        EventQueue.invokeLater(new Runnable(){
                            public final void run(){
                                e.printStackTrace();
                                Main.infoError.accepts(e.getMessage());
                            }
                        });
                    }
                }
            }
        } catch (InterruptedException ex) {
            // Interruption is the only way out of the loop and ends the thread.
            return;
        }
    }
    /**
     * Tells this UpdateThread that it has to re-compute the transitions from the last recorded system state.
     */
    public final synchronized void requestUpdate() {
        requested = true;
        // Only this one worker thread waits on this monitor, so notify is enough.
        notify();
    }
}
