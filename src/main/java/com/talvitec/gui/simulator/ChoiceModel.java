package com.talvitec.gui.simulator;

import com.talvitec.model.system.Transition;

import java.util.Arrays;
import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * This class represents a list model that wraps a vector of Transitions. Each element in the wrapped list in fact takes form of a Transition.
 */
public class ChoiceModel extends AbstractListModel{
    /** A list of Transition objects. */
    private Vector transitions;

    /**
     * Constructs a ChoiceModel for the given vector
     */
    public ChoiceModel(Vector transitions) {
        this.transitions = transitions;
    }

    public final int getSize() {
        return transitions.size();
    }

    /**
     * Returns the edge description of the ith Transition.
     */
    public final Object getElementAt(int i) {
        // The list shows the edge description, not the Transition itself; use getTransition for
        // the object.
        return getTransition( i).getEdgeDescription();
    }

    /**
     * Returns the ith Transition in this list model
     */
    public final Transition getTransition(int i) {
        return (Transition)transitions.get(i);
    }

    /**
     * Returns the first position at which the given transition can be found in this list model.<br>
     * Returns -1 if the model does not contain the given transition.
     */
    public final int indexOfTransition(Transition transition) {
        for (int i = 0; i < getSize(); i++)	{
            Transition candidate = getTransition(i);
            // Two transitions match when their edge arrays are element-wise equal and their
            // targets are equal, so a distinct but equivalent Transition instance is still found.
            if (Arrays.equals(candidate.getEdges(), transition.getEdges()) && candidate.getTarget().equals(transition.getTarget()))
                return i;
        }
        // Also returned for an empty model.
        return -1;
    }
}
