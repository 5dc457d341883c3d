/*
 * Carries successors computed on an update thread for one system state and applies them to the
 * simulator when run. Results for a state that is no longer the simulator's last are discarded.
 * Otherwise the simulator is marked ready and is either given the successors to show or, when they
 * are null, an error message is reported.
 */
package unnamed;

import com.talvitec.gui.Main;
import com.talvitec.gui.simulator.Simulator;
import com.talvitec.gui.simulator.UpdateThread;
import com.talvitec.model.system.SystemState;

import java.util.Vector;

public final class SuccessorsUpdate implements Runnable {
    public final UpdateThread thread;
    public final SystemState state;
    public final Vector successors;

    public SuccessorsUpdate(UpdateThread thread, SystemState state, Vector successors) {
        this.thread = thread;
        this.state = state;
        this.successors = successors;
    }

    public final void run() {
        // Dropped unless getLastState still returns the very state these successors belong to, compared by
        // identity.
        if (Simulator.getLastState(thread.simulator) != state)
            return;

        // Readiness is set before the null check, so it is set whether or not successors were
        // computed.
        Simulator.setReady(thread.simulator, true);

        if (successors == null)
            Main.infoError.accepts("The successors of  this state  are not well\ndefined. This is most likely due to a range\nerror,  index error or division by"
                + " zero in a\nguard, synchronisation, update or invariant\nin one or more outgoing edges.\n");
        else {
            Simulator.setTransitions(thread.simulator, successors);
            Simulator.updateDisplay(thread.simulator);
        }
    }
}
