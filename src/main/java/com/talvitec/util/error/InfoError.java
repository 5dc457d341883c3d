/*
 * Shows each message in a modal error dialog over frame and accepts it once the user dismisses it.
 */
package com.talvitec.util.error;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import unnamed.TextFilter;

public class InfoError extends TextFilter {
  public String title;
  public JFrame frame;

  @Override
  public final boolean accepts(String text) {
    super.accepts(text);
    // Modal, so accepts does not return until the user closes the dialog.
    JOptionPane.showMessageDialog(frame,text,title,JOptionPane.ERROR_MESSAGE);
    return true;
  }
  public final boolean report(Throwable t, String text) {
    // text is joined directly after the throwable's string form with no separator.
    return accepts("Caught unexpected "+t+text);
  }

  public InfoError(JFrame frame, String title) {
    this.title = title;
    this.frame=frame;
  }
}
