/*
 * Accepts a message only if the user answers Yes in a modal Yes/No dialog shown over frame with
 * the given title.
 */
package com.talvitec.util.error;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import unnamed.TextFilter;

public class ChoiceError extends TextFilter {
    public String title;
    public JFrame frame;

    @Override
    public final boolean accepts(String text) {
        // Its return value is discarded, so the dialog answer alone decides the result.
        super.accepts(text);
        return JOptionPane.showConfirmDialog(this.frame, text, this.title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public ChoiceError(JFrame frame,String title) {
        this.title = title;
        this.frame=frame;
    }
}
