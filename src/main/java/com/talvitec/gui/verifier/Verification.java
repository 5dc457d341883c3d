package com.talvitec.gui.verifier;

import com.talvitec.engine.Engine;
import com.talvitec.engine.EngineException;
import com.talvitec.engine.QueryFeedback;
import com.talvitec.gui.SystemInspector;
import com.talvitec.gui.simulator.Simulator;
import com.talvitec.model.core2.Document;
import com.talvitec.model.system.TalvitecSystem;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.Timer;

import unnamed.DocumentPair;
import unnamed.EngineTask;
import unnamed.TagEngine;

/**
 * Engine task that checks each property on the engine thread and posts every Swing update to the
 * event thread. It also receives trace progress from the engine as QueryFeedback.
 */
public class Verification extends EngineTask implements QueryFeedback {
    static private String loadWarning = "Storing the new trace in the simulator will\ndestroy the old one. Continue?";

    /**
     * Reference to simulator object.
     */
    public Simulator simulator;

    /**
     * Reference to verifier object.
     */
    public Verifier verifier;

    /**
     * Vector of DocumentPairs representing the properties to verify.
     */
    public Vector properties;

    /**
     * Dialog where user waits for verification to complete.
     */
    public JDialog dialog;

    public SystemInspector inspector;

    private JLabel note;

    private JProgressBar progress;

    /**
     * Timer used in loading the trace.
     */
    private Timer timer;

    /**
     * Current index in loading trace.
     */
    private volatile int current;

    /**
     * Reference to document for local verification.
     */
    private Document document;

    /**
     * Create a new verification task for the given properties. If a document
     * is given, it is verified instead of the current system.
     */
    public Verification(SystemInspector inspector, Vector properties, Document document) {
        this.inspector = inspector;
        this.verifier = this.inspector.verifier;
        this.simulator = this.inspector.simulator;
        this.properties = properties;
        this.document = document;

        try {
            TagEngine engine = new TagEngine(this);
            JOptionPane optionPane = new JOptionPane(engine.render("xml/VerificationDialog.xml"), JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION, null, new String[] { "Cancel" });
            dialog = optionPane.createDialog(inspector, "Verification in progress");

            // Cancel or closing the pane changes "value" or "inputValue"; either one cancels the
            // engine. Other property changes are ignored.
            optionPane.addPropertyChangeListener(new PropertyChangeListener() {
                final public void propertyChange(PropertyChangeEvent event) {
                    if (!(event.getPropertyName().equals("value"))) {
                        if (!event.getPropertyName().equals("inputValue")) {
                            return;
                        }
                    }
                    inspector.engine.cancel();
                    verifier.addStatus("Operation cancelled!");
                }
            });
        } catch (Exception e) {
            // Rendering may throw checked exceptions, so they are rethrown unchecked and the
            // constructor has no throws clause.
            throw new RuntimeException(e);
        }

        // This Swing timer fires on the event thread once a second and copies the index that the
        // engine thread last wrote through setCurrent.
        timer = new Timer(1000, new ActionListener() {
            final public void actionPerformed(ActionEvent actionevent) {
                progress.setValue(Verification.this.current);
            }
        });
    }

    @Override
    public final void execute(com.talvitec.engine.Engine engine) throws EngineException, IOException, InterruptedException {
        try {
            TalvitecSystem system;
            // If compilation returns null, no property is queried, but the finally block still
            // hides the dialog.
            if ((system = document != null ? inspector.compileDocument(document) : inspector.compileSystem()) != null) {
                String options = verifier.options.getOptionsString();
                for (int i = 0; i < properties.size(); i++) {
                    // The loop index and pair are copied to locals so the anonymous runnables can
                    // capture them.
                    int index = i;
                    DocumentPair pair = (DocumentPair) properties.get(index);
                    EventQueue.invokeLater(new Runnable() {
                        final public void run() {
                            verifyProperty(index);
                        }
                    });

                    // This call blocks until the engine answers. It may call setLength, setCurrent
                    // and setTrace on this thread while it runs.
                    final char result = engine.query(system, options, pair.getSingleLineText(), this);

                    EventQueue.invokeLater(new Runnable() {
                        final public void run() {
                            recordResult(pair, result);
                        }
                    });
                }
            }
        } finally {
            // This runs on success, failure and cancellation, so the modal dialog is always
            // released.
            timer.stop();
            EventQueue.invokeLater(new Runnable() {
                final public void run() {
                    hideDialog();
                }
            });
        }
    }

    /**
     * Show the modal dialog. This method does not return until the dialog is
     * hidden.
     */
    public final void showDialog() {
        dialog.setModal(true);
        dialog.setVisible(true);
        // Clearing the field makes a later hideDialog do nothing once the dialog is disposed.
        dialog.dispose();
        dialog = null;
    }

    /**
     * Hide the dialog showing that the engine is running.
     */
    private void hideDialog() {
        if (dialog != null) {
            dialog.setVisible(false);
        }
    }

    /**
     * Set the current status while verifying the specified property.
     * 
     * @param index
     *            the current index
     */
    private void verifyProperty(int index) {
        DocumentPair pair = (DocumentPair) properties.get(index);
        verifier.addStatus(pair.getSingleLineText());
        // tabSize serves as a result marker: 4 while the property is being checked, and it stays 4
        // for an unrecognised result.
        pair.tabSize = 4;
        // The note counts from 1 while the bar counts from 0. With 3 properties, index 0 shows
        // "property 1 of 3" and a bar at 0 of 3.
        note.setText("Verifying property " + (index + 1) + " of " + properties.size() + ".");
        progress.setMaximum(properties.size());
        progress.setValue(index);
    }

    /**
     * Display the message associated with the specified result.
     * 
     * @param result
     *            the result
     */
    private void recordResult(DocumentPair pair, char result) {
        int state = 4;
        switch (result) {
            // Any other result adds no status line.
            case 'T':
                verifier.addStatus("Property is satisfied.");
                state = 1;
                break;

            case 'F':
                verifier.addStatus("Property is not satisfied.");
                state = 2;
                break;

            case 'M':
                verifier.addStatus("Property is maybe satisfied.");
                state = 3;
                break;
        }
        pair.tabSize = state;
    }

    /**
     * Callback from the engine! The engine will start transferring the trace.
     * The specified length is the expected number of states in the trace.
     */
    public final void setLength(final int length) {
        EventQueue.invokeLater(new Runnable() {
            final public void run() {
                progress.setMaximum(length);
                note.setText("Loading trace...");
            }
        });
        // The index is reset before the timer starts, so the first tick does not show a value from
        // an earlier trace.
        current = 0;

        // Set the trace progress during the next transfer.
        timer.start();
    }

    /**
     * Callback from the engine! The current index in the trace during the
     * transfer of the trace.
     */
    public final void setCurrent(int index) {
        current = index;
    }

    /**
     * Callback from the engine! Called after the engine has finished
     * transferring the trace.
     */
    public final void setTrace(char ch, final Vector vector, final int index) {
        // Stopped first so the bar no longer moves while the user decides. A null vector means
        // there is no trace and nothing is shown.
        timer.stop();
        if (vector != null) {
            try {
                // invokeAndWait holds the engine thread until the user has answered and any trace
                // is loaded.
                EventQueue.invokeAndWait(new Runnable() {
                    final public void run() {
                        inspector.setEnabled(true);
                        if (JOptionPane.showConfirmDialog(inspector, getLoadWarning(), "Load Trace", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                            simulator.loadTrace(vector, index);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * These static accessors give outside code access to private members.
     */
    public static int getCurrent(Verification verification) {
        return verification.current;
    }

    public static JProgressBar getProgress(Verification verification) {
        return verification.progress;
    }

    public static void verifyProperty(Verification verification, int i) {
        verification.verifyProperty(i);
    }

    public static void recordResult(Verification verification, DocumentPair pair, char ch) {
        verification.recordResult(pair, ch);
    }

    public static void hideDialogOf(Verification verification) {
        verification.hideDialog();
    }

    public static JLabel getNote(Verification verification) {
        return verification.note;
    }

    public static String getLoadWarning() {
        return loadWarning;
    }
}
