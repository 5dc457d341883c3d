package com.talvitec.gui.simulator;

import com.talvitec.engine.Parser;
import com.talvitec.engine.ProtocolException;
import com.talvitec.model.system.SystemEdge;
import com.talvitec.model.system.SystemState;
import com.talvitec.model.system.Transition;
import com.talvitec.model.system.TalvitecSystem;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * This TraceModel wraps a Vector of transitions.
 * The TraceModel stores a Trace of Talvitec states and transitions.
 */
public class TraceModel extends AbstractListModel {
    /** The vector of transitions stored in this TraceModel. */
    private Vector path = new Vector();
    /** The "cursor" position, as a list index; positions at or after it are read-only. */
    public int cursor = 0;
    
    /**
     * Resets the contents of this trace model to a trace containing only the given initial state.<br/>
     * The cursor is put after the initial state, so nothing counts as future.
     */
    public final void setInitialState(SystemState state) {
        int n = getSize();
        if (n>0)
            fireIntervalRemoved(this, 0, (n-1));
        path = new Vector();
        cursor = 0;
        if(state!=null) {
            path.add(new Transition(null, null, state));
            cursor = 1;
            fireIntervalAdded(this, 0, 0);	
        }
    }
    
    /**
     * Extends the trace of this TraceModel with the given transition.<br/>
     * If the last position of this TraceModel is already reached, <br/>the given transition is appended. Otherwise a new branch is created.
     * 
     * The given index must be a state position in this TraceModel.
     */
    public final void extendTrace(int i, Transition t) {
        assert (i>=0 && i<getSize() && isStatePosition(i));
        // State position i corresponds to path entry i/2; entries after it are dropped so the new
        // transition starts a new branch from that state.
        int entry = (i/2);
        int oldSize = path.size();
        if (entry<oldSize) {
            for (int j = oldSize-1; j>entry; j--)
                path.remove(j);
            // Reports the list range from the kept state onward as removed, then re-adds it
            // together with the new transition.
            fireIntervalRemoved(this, 2*entry, 2*oldSize-1);
        }
        path.add(t);
        // The cursor lands on the last position, so the whole trace is editable.
        cursor = 2*path.size()-1;
        fireIntervalAdded(this, 2*entry, 2*path.size()-1);
    }
    
    /**
     * Sets the vector's content to correspond with the given vector.
     */
    public final void setTrace(Vector vec, int c) {
        int oldSize = path.size();
        int newSize = vec.size();
        this.path = vec;
        // c counts path entries kept read-only at the end; with c 0 the cursor is the last
        // position, e.g. 4 entries gives cursor 7.
        cursor = 2*(path.size()-c)-1;
        if (oldSize>0)
            fireIntervalRemoved(this, 0, 2*oldSize-1);
        fireIntervalAdded(this, 0, 2*newSize-1);
    }
    /**
     * Returns true iff i is a state index in this TraceModel.
     */
    public static boolean isStatePosition(int i) {
        // List positions alternate state, transition, state, with states at even indices; for
        // example a path of 3 transitions gives 5 positions.
        return (i&1)==0;
    }
    
    /**
     * Returns true iff i is not a state index in this TraceModel.
     */
    public static boolean isTransitionPosition(int i) {
        return (i&1)==1;
    }
    
    /**
     * Returns true if i is after or at cursor, or if i is the last position.
     */
    public final boolean isReadOnly(int i) {
        // The last position is always read-only, as is anything at or after the cursor.
        if (i<cursor && i!=(getSize()-1))
            return false;
        else
            return true;
    }
    
    /**
     * Returns true if i is the last position.
     */
    public final boolean isLast(int i) {
        return i==getSize()-1;
    }
    
    /**
     * Returns the last valid position.
     */
    public final int getLastIndex() {
        return getSize()-1;
    }
    
    public final int getSize() {
        // An empty path has no positions; otherwise n entries give 2n-1 positions.
        if(path.size()==0)
            return 0;
        else
            return 2*path.size()-1;
    }
    
    /**
     * Returns the state at a state position, otherwise the transition at the given position.
     */
    public final Object getElementAt(int i) {
        if(isStatePosition(i))
            return ((Transition)path.get(i/2)).getTarget();
        else
            return path.get(i/2+1);
    }
    
    /**
     * Returns the Transition for the given index.<p>
     * If  the given index is a state position,<br/>
     * returns the transition leading to the state at the given index.
     * <p>If the given index is not a state position, <br/>
     * returns the Transition accessible at the given position.
     */
    public final Transition getTransitionAt(int i) {
        if(isStatePosition(i))
            return (Transition)path.get(i/2);
        else
            return (Transition)path.get(i/2+1);
    }
    
    /**
     * Loads an Xtr trace for the given system.
     */
    public final void loadTrace(TalvitecSystem sys, InputStream str) throws ProtocolException,IOException {
        Parser p = new Parser(new BufferedInputStream(str));
        Vector trace = p.parseXTRTrace(sys);
        setTrace(trace, 0);
    }
    
    /**
     * Saves this trace as an XTR file:
     * the initial state, then for every further transition its target state,
     * its edges and ".\n"; a final ".\n" ends the trace.
     */
    public final void saveTrace(OutputStream str) throws IOException {
        BufferedWriter buf = new BufferedWriter(new OutputStreamWriter(str));
        // Throws if the path is empty; the first entry is written as a bare state without edges.
        buf.write(((Transition)path.get(0)).getTarget().toXTRFormat());
        for(int j=1; j<path.size(); j++) {
            buf.write(((Transition)path.get(j)).getTarget().toXTRFormat());
            SystemEdge edges[] = ((Transition)path.get(j)).getEdges();
            for (int i=0; i<edges.length; i++){
                SystemEdge e = edges[i];
                buf.write(String.valueOf(e.getProcess().getIndex()));
                buf.write(' ');
                // Edge indices are written one-based.
                buf.write(String.valueOf(e.getIndex()+1));
                buf.write('\n');
            }
            buf.write(".\n");
        }
        buf.write(".\n");
        buf.close();
    }
}
