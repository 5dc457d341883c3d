/*
 * Provides a tab for editing, storing and running verification queries: a list of query/comment
 * pairs, two text editors bound to the selected pair, and a list of status messages. Queries live
 * in a PropertyListModel subclass that reads and writes a line-based text format and keeps a
 * status code per query. Selecting a row swaps the editors' documents to that pair. Edits to
 * either document, and additions or removals in the list, clear the saved flag, which
 * confirmDiscardChanges checks before New or Open replaces the list. Running verification collects
 * the selected non-blank queries and hands them to a Verification dialog.
 */
package com.talvitec.gui.verifier;

import com.talvitec.gui.Main;
import com.talvitec.gui.SystemInspector;
import com.talvitec.gui.Tab;
import com.talvitec.model.core2.Document;
import com.talvitec.util.files.FileHandle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.PlainDocument;

import unnamed.DocumentPair;
import unnamed.ModelChangeListener;
import unnamed.OptionsHolder;
import unnamed.TagEngine;

/**
 * Acts as listener for its own query documents and list model, so any edit can flag the selected
 * query and the unsaved state; the ModelChangeListener role is registered on the options in
 * initOptions.
 */
public class Verifier extends Tab
    implements DocumentListener, ListDataListener, ModelChangeListener
{

    public Verifier(SystemInspector inspector)
        throws Exception
    {
        queryVisible = true;
        statusModel = new DefaultListModel();
        emptyDoc = new PlainDocument();
        // Starts as saved; the list-data listener is attached only after the model's initial empty
        // query is added, so that query does not mark the tab unsaved.
        saved = true;
        this.inspector = inspector;
        // The handle is given the q extension filter used when opening and saving query files.
        qFile = new FileHandle(inspector);
        qFile.addFilter("q", "TALVITEC Queries File", true);
        new TagEngine(this).insert("xml/Verifier.xml", this);
        queryModel = new PropertyListModel() {

            // Stores the status code in the pair's tabSize field and fires a change for that one
            // row so the renderer redraws its icon; Verifier ignores contentsChanged, so a status
            // change never clears the saved flag.
            public final void setStatus(int i, int status)
            {
                ((DocumentPair)elementAt(i)).tabSize = status;
                fireContentsChanged(this, i, i);
            }

            // Replaces the whole list with the pairs read from url and returns how many were read;
            // a zero return tells loadQueries to disable the editors. Pairs built here get no
            // document listeners, so the caller attaches them.
            public final int loadFrom(URL url)
                throws IOException
            {
                String line, comment;
                BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream()));
                try
                {
                    for(removeAllElements(); reader.ready();)
                    {
                        // Blank lines and lines starting with // between entries are skipped; the
                        // //NO_QUERY marker is only seen right after a comment block, where this
                        // test is not reached.
                        if((line = reader.readLine()).length() <= 0 || line.startsWith("//"))
                            continue;
                        comment = "";
                        if(line.equals("/*"))
                        {
                            if(!(line = reader.readLine()).equals("*/"))
                            {
                                for(comment = comment + line; !(line = reader.readLine()).equals("*/"); comment = comment + "\n" + line
                        );
                                // Undoes saveTo's escaping in reverse order: backslash-slash
                                // becomes slash, then a doubled backslash becomes one. Example:
                                // comment a\b/c is stored as a\\b\/c, the first step gives a\\b/c
                                // and the second gives a\b/c again.
                                comment = comment.replaceAll("([^\\\\]?)\\\\/", "$1/");
                                comment = comment.replaceAll("\\\\\\\\", "\\\\");
                            }
                            line = reader.readLine();
                        }
                        StringBuffer query = new StringBuffer();
                        // //NO_QUERY yields an empty query text, which getSelectedQueries later
                        // skips.
                        if(!line.equals("//NO_QUERY"))
                        {
                            // A trailing backslash continues the query on the next line: it is
                            // dropped and replaced by a newline. Example: the lines x\ and y give
                            // the query x, newline, y.
                            for(; line.endsWith("\\"); line = reader.readLine())
                                query.append(line.substring(0, line.length() - 1)).append('\n');

                            query.append(line);
                        }
                        DocumentPair pair = new DocumentPair();
                        pair.setSecondText(new String(comment));
                        pair.setFirstText(new String(query));
                        addElement(pair);
                    }

                }
                finally
                {
                    reader.close();
                }
                return size();
            }

            // Writes each pair as a comment block followed by its query, after a header line that
            // loadFrom skips as a // line. The writer is flushed here, and saveQueries closes the
            // stream.
            public final void saveTo(OutputStream out)
                throws IOException
            {
                OutputStreamWriter writer = new OutputStreamWriter(out);
                writer.write("//This file was generated from " + Main.getVersion() + "\n");
                for(int i = 0; i < size(); i++)
                {
                    DocumentPair pair = (DocumentPair)elementAt(i);
                    String text = pair.getSecondText();
                    text = text.replaceAll("\\\\", "\\\\\\\\");
                    writer.write("\n/*\n" + (text = text.replaceAll("/", "\\\\/")) + "\n*/\n");
                    text = pair.getFirstText();
                    // A blank query is written as the //NO_QUERY marker; otherwise each newline
                    // gets a trailing backslash so loadFrom can rejoin the lines.
                    if(text.trim().equals(""))
                        text = "//NO_QUERY";
                    else
                        text = text.replaceAll("(?m)\\n", "\\\\\n");
                    writer.write(text + "\n");
                }

                writer.flush();
            }

            public final DocumentPair addQuery()
            {
                return insertQuery(size());
            }

            // Inserts an empty pair at index i, shifting later ones down, and registers Verifier
            // on both documents so typing into it marks the selected query unknown and the tab
            // unsaved.
            public final DocumentPair insertQuery(int i)
            {
                DocumentPair pair = new DocumentPair();
                pair.firstDocument.addDocumentListener(Verifier.this);
                pair.secondDocument.addDocumentListener(Verifier.this);
                insertElementAt(pair, i);
                return pair;
            }

            
            {
                // Instance initializer: the model starts with one empty query, added before
                // Verifier registers as a list-data listener.
                addQuery();
            }
        }
;
        queryModel.addListDataListener(this);
        queryList.setModel(queryModel);
        queryList.setCellRenderer(new QueryCellRenderer());
        // Selecting a row points both editors at that pair's own documents, so edits go straight
        // into the model; a cleared selection (-1) leaves the editors on their last documents.
        queryList.addListSelectionListener(new ListSelectionListener() {

            public final void valueChanged(ListSelectionEvent event)
            {
                int i;
                if((i = queryList.getSelectedIndex()) != -1)
                {
                    DocumentPair pair = (DocumentPair)queryModel.elementAt(i);
                    propertyEditor.setDocument(pair.firstDocument);
                    commentEditor.setDocument(pair.secondDocument);
                }
            }

        }
);
        queryList.setSelectedIndex(0);
        statusList.setModel(statusModel);
        statusList.setBackground(getBackground());
        // Colours status messages by exact text: red for failure or cancel, dark green for
        // satisfied, dark yellow for maybe, grey for lines starting with Established; any other
        // message keeps the default colours.
        statusList.setCellRenderer(new DefaultListCellRenderer() {

            public final Component getListCellRendererComponent(JList list, Object value, int i, boolean isSelected, boolean cellHasFocus)
            {
                super.getListCellRendererComponent(list, value, i, isSelected, cellHasFocus);
                setBackground(Color.white);
                if(value != null)
                {
                    setBackground(list.getBackground());
                    if(((String) value).equals("Property is not satisfied.") || ((String) value).equals("Operation cancelled!"))
                        setForeground(Color.red);
                    if(((String) value).equals("Property is satisfied."))
                        setForeground(Color.green.darker());
                    if(((String) value).equals("Property is maybe satisfied."))
                        setForeground(Color.yellow.darker());
                    if(((String) value).startsWith("Established"))
                        setForeground(new Color(130, 130, 130));
                    queryList.repaint();
                }
                return this;
            }

        }
);
    }

    public final void updateSelectionMode(OptionsHolder holder)
    {
        // Single selection limits a run to one query; otherwise any set of ranges can be checked
        // together.
        queryList.getSelectionModel().setSelectionMode(holder.options.isSingleSelection() ? ListSelectionModel.SINGLE_SELECTION : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    public final void markAllQueriesUnknown()
    {
        // Code 4 shows the unknown icon in QueryCellRenderer.
        for(int i = 0; i < queryModel.size(); i++)
            queryModel.setStatus(i, 4);

    }

    public final void loadQueries(URL url)
        throws IOException
    {
        try
        {
            // resetQueries also forgets the current file, so after a load from a non-file URL,
            // Save asks for a new path.
            resetQueries();
            if(queryModel.loadFrom(url) > 0)
            {
                propertyEditor.setEnabled(true);
                commentEditor.setEnabled(true);
                queryList.setSelectedIndex(0);
                // Pairs created by loadFrom need the document listeners that insertQuery would
                // otherwise have attached.
                for(int i = 0; i < queryModel.size(); i++)
                {
                    DocumentPair pair = (DocumentPair)queryModel.elementAt(i);
                    pair.firstDocument.addDocumentListener(this);
                    pair.secondDocument.addDocumentListener(this);
                }

            } else
            {
                propertyEditor.setEnabled(false);
                propertyEditor.setDocument(emptyDoc);
                commentEditor.setEnabled(false);
                commentEditor.setDocument(emptyDoc);
            }
            // Only a file URL is remembered as the target for later saves; url.getFile gives its
            // path part.
            if(url.getProtocol().equals("file"))
                qFile.setFile(url.getFile());
        }
        finally
        {
            // Loading fires intervalAdded for each pair, which clears the flag, so it is set back
            // here, also when loading throws.
            saved = true;
        }
    }

    private void promptSaveAs()
    {
        // Writes only when saveFile returns true.
        if(qFile.saveFile("Save Queries As", "q"))
            saveQueries();
    }

    public final void saveQueries()
    {
        try
        {
            // If opening the stream fails there is nothing to close, so it sits outside the inner
            // try; either failure is reported the same way and leaves saved as it was.
            OutputStream out = qFile.getOutputStream();
            try
            {
                queryModel.saveTo(out);
                saved = true;
            }
            finally
            {
                out.close();
            }
        }
        catch(IOException e)
        {
            Main.infoError.accepts("Error Saving Properties.");
        }
    }

    public final void addStatus(String status)
    {
        statusModel.addElement(status);
        // Scrolls so the newest message stays in view.
        statusList.ensureIndexIsVisible(statusModel.size() - 1);
    }

    /**
     * Returns the selected pairs in selection order, leaving out those whose query is blank.
     * Example: rows 0 and 2 selected with row 2 blank gives one pair.
     */
    public final Vector getSelectedQueries()
    {
        Vector queries = new Vector();
        int selectedIndices[];
        int count = (selectedIndices = queryList.getSelectedIndices()).length;
        for(int i = 0; i < count; i++)
        {
            DocumentPair pair;
            if((pair = (DocumentPair)queryModel.elementAt(selectedIndices[i])).getFirstText().trim().length() > 0)
                queries.add(pair);
        }

        return queries;
    }

    public final void initOptions(JMenu menu)
    {
        // Must run before applyOption, which uses options.
        options = new Options(menu);
        options.addListener(this);
    }

    /**
     * All three document callbacks mark the query at the selected index as unknown, since the
     * editors show the selected pair's documents, and flag the tab unsaved.
     */
    public final void changedUpdate(DocumentEvent event)
    {
        queryModel.setStatus(queryList.getSelectedIndex(), 4);
        saved = false;
    }

    public final void insertUpdate(DocumentEvent event)
    {
        queryModel.setStatus(queryList.getSelectedIndex(), 4);
        saved = false;
    }

    public final void removeUpdate(DocumentEvent event)
    {
        queryModel.setStatus(queryList.getSelectedIndex(), 4);
        saved = false;
    }

    public final void intervalAdded(ListDataEvent event)
    {
        saved = false;
    }

    public final void intervalRemoved(ListDataEvent event)
    {
        saved = false;
    }

    /**
     * Left empty so status changes made through setStatus do not count as unsaved edits.
     */
    public final void contentsChanged(ListDataEvent event)
    {
    }

    public final void runVerification()
    {
        // Passes null when the inspector has no document; the verification is registered with the
        // inspector before its dialog opens.
        Document document = inspector.hasDocument() ? inspector.getDocument() : null;
        Verification verification = new Verification(inspector, getSelectedQueries(), document);
        inspector.setVerification(verification);
        verification.showDialog();
    }

    public final void applyOption(String option)
    {
        options.setOption(option);
    }

    /**
     * Returns true when the caller may replace the queries. Cancel or closing the dialog returns
     * false; Don't save (index 1) falls through to true.
     */
    public final boolean confirmDiscardChanges()
    {
        if(!saved)
        {
            Object choices[] = {
                "Save", "Don't save", "Cancel"
            };
            switch(JOptionPane.showOptionDialog(inspector, "The current queries were not saved. Save them now?", "Save queries", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, choices, null))
            {
            case JOptionPane.CLOSED_OPTION: 
            case 2:
                return false;

            case 0:
                // With no file yet, the user must pick one; when saveFile returns false, nothing
                // is saved and false is returned.
                if(!qFile.fileExists() && !qFile.saveFile("Save Queries As", "q"))
                    return false;
                // A failed save leaves the flag unset, so nothing is discarded.
                saveQueries();
                return saved;
            }
        }
        return true;
    }

    public final void resetQueries()
    {
        // Leaves one empty query selected, no file and the editors enabled; adding the query fires
        // intervalAdded, so saved is set true afterwards.
        qFile.clearFile();
        queryModel.removeAllElements();
        queryModel.addQuery();
        queryList.setSelectedIndex(0);
        propertyEditor.setEnabled(true);
        commentEditor.setEnabled(true);
        saved = true;
    }

    private SystemInspector inspector;
    private FileHandle qFile;
    public Options options;
    private JList queryList;
    /**
     * Holds one DocumentPair per query; the first document is the query text and the second its
     * comment.
     */
    private PropertyListModel queryModel;
    private JButton toggle;
    /**
     * True shows query text in the list, false shows comments.
     */
    private boolean queryVisible;
    private JTextArea propertyEditor;
    private JTextArea commentEditor;
    private JList statusList;
    private DefaultListModel statusModel;
    /**
     * Shared empty document shown in the disabled editors when no query is left.
     */
    private PlainDocument emptyDoc;
    public AbstractAction newQueriesAction = new AbstractAction() {

        public final void actionPerformed(ActionEvent event)
        {
            if(confirmDiscardChanges())
                resetQueries();
        }

    }
;
    public AbstractAction openQueriesAction = new AbstractAction() {

        public final void actionPerformed(ActionEvent event)
        {
        
            // Stops at the first false: changes kept by the user, or no file chosen.
            if(confirmDiscardChanges() && qFile.openFile("Open Queries"))
                try
                {
                    loadQueries(new URL("file:" + qFile.getFilePath()));
                }
                catch(Exception e)
                {
                    // A failed load leaves no queries in the list, and the editors are detached
                    // from the removed pairs.
                    queryModel.removeAllElements();
                    propertyEditor.setEnabled(false);
                    propertyEditor.setDocument(emptyDoc);
                    commentEditor.setEnabled(false);
                    commentEditor.setDocument(emptyDoc);
                    Main.infoError.accepts("Error while loading query file: " + e.getMessage());
                }
        }

    }
;
    public AbstractAction saveQueriesAction = new AbstractAction() {

        public final void actionPerformed(ActionEvent event)
        {
            // Writes to the current file if it exists, otherwise asks for a path first.
            if(qFile.fileExists())
                saveQueries();
            else
                promptSaveAs();
        }

    }
;
    public AbstractAction saveQueriesAsAction = new AbstractAction() {

        public final void actionPerformed(ActionEvent event)
        {
            promptSaveAs();
        }

    }
;
    public AbstractAction newQueryAction = new AbstractAction() {

        public final void actionPerformed(ActionEvent event)
        {
            int i;
            // With no selection the new query is appended; otherwise it goes in at the selected
            // index, pushing the selected one down, so i then points at the new query.
            if((i = queryList.getSelectedIndex()) == -1)
            {
                DocumentPair pair = queryModel.addQuery();
                i = queryModel.indexOf(pair);
            } else
            {
                queryModel.insertQuery(i);
            }
            // Clearing first makes a multiple-selection list end with only the new query selected.
            queryList.clearSelection();
            queryList.setSelectedIndex(i);
            queryList.ensureIndexIsVisible(i);
            propertyEditor.setEnabled(true);
            commentEditor.setEnabled(true);
        }

    }
;
    public AbstractAction deleteQueryAction = new AbstractAction() {

        public final void actionPerformed(ActionEvent event)
        {
            try
            {
                // With no selection i is -1, so removeElementAt throws
                // ArrayIndexOutOfBoundsException, caught below, and nothing changes.
                int i = queryList.getSelectedIndex();
                queryModel.removeElementAt(i);
                // Deleting the last row moves the selection to the new last row: with three
                // queries, deleting index 2 leaves size 2 and selects row 1. Deleting the only
                // query gives -1, and the editors are disabled.
                if(i == queryModel.size())
                    i--;
                if(i < 0)
                {
                    propertyEditor.setEnabled(false);
                    propertyEditor.setDocument(emptyDoc);
                    commentEditor.setEnabled(false);
                    commentEditor.setDocument(emptyDoc);
                }
                queryList.setSelectedIndex(i);
            }
            catch(ArrayIndexOutOfBoundsException e)
            {
                return;
            }
        }

    }
;
    public AbstractAction checkQueryAction = new AbstractAction() {

        public final void actionPerformed(ActionEvent event)
        {
            runVerification();
        }

    }
;
    public AbstractAction toggleCommentsAction = new AbstractAction() {

        public final void actionPerformed(ActionEvent event)
        {
            queryVisible = !queryVisible;
            // The button names the view a click would switch to.
            toggle.setText(queryVisible ? "Comments" : "Queries");
            toggle.setToolTipText(queryVisible ? "Display comments in overview." : "Display queries in overview.");
            queryList.repaint();
        }

    }
;
    /**
     * Classpath resource paths for the list icons, loaded with the system class loader; a missing
     * resource leaves that icon null.
     */
    public static final String SELECT = "com/talvitec/resource/images/selectedQuery.gif";
    public static final String OKAY = "com/talvitec/resource/images/queryOkay.gif";
    public static final String NOT_OKAY = "com/talvitec/resource/images/queryNotOkay.gif";
    public static final String UNKNOWN = "com/talvitec/resource/images/queryUnknown.gif";
    /**
     * False after any unsaved edit, insertion or removal; checked by confirmDiscardChanges.
     */
    private boolean saved;

    // Inner class for rendering query cells in the list
    final class QueryCellRenderer extends JPanel implements ListCellRenderer {
        /**
         * One renderer instance paints every row, so its labels are set again for each cell.
         */
        public JLabel statusIconLabel;
        public JLabel textLabel;
        public ImageIcon okIcon;
        public ImageIcon notOkayIcon;
        public ImageIcon unknownIcon;

        public QueryCellRenderer() {
            super(new GridBagLayout());
            setBorder(new EmptyBorder(0, 4, 0, 0));

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridheight = GridBagConstraints.REMAINDER;

            URL url;

            // Load images; the selection icon is loaded but not kept
            url = ClassLoader.getSystemResource(SELECT);
            if(url != null)
                new ImageIcon(url);

            url = ClassLoader.getSystemResource(UNKNOWN);
            unknownIcon = url==null?null:new ImageIcon(url);

            url = ClassLoader.getSystemResource(OKAY);
            okIcon = url==null?null:new ImageIcon(url);

            url = ClassLoader.getSystemResource(NOT_OKAY);
            notOkayIcon = url==null?null:new ImageIcon(url);

            // Initialize components
            textLabel = new JLabel()
            {
                {
                    setFont(new Font("Monospaced", Font.PLAIN, 12));
                }

                @Override
                public void setText(String text)
                {
                    // Show multi-line text on a single line
                    super.setText(text.replace('\n', ' '));
                }

                // Zero preferred width lets the GridBag weight decide the width, so long text is
                // cut off instead of widening the list; the height of 20 matches the icon label.
                @Override
                public Dimension getPreferredSize()
                {
                    return new Dimension(0, 20);
                }
            };

            statusIconLabel = new JLabel();
            statusIconLabel.setIcon(unknownIcon);
            statusIconLabel.setPreferredSize(new Dimension(20, 20));

            // Add components
            gbc.weightx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.CENTER;
            add(textLabel, gbc);

            // Only the text label takes extra width; the icon stays at its 20-pixel size.
            gbc.weightx = 0;
            add(statusIconLabel, gbc);
        }

        /**
         * Shows either the query on one line or the comment, depending on queryVisible, plus the
         * icon for the status code: 1 okay, 2 not okay, 3 and 4 unknown.
         */
        public final Component getListCellRendererComponent(JList list, Object value, int i, boolean isSelected, boolean cellHasFocus)
        {
            setBackground(list.getBackground());
            if(queryVisible)
                textLabel.setText(((DocumentPair)value).getSingleLineText());
            else
                textLabel.setText(((DocumentPair)value).getSecondText());
            switch(((DocumentPair)value).tabSize)
            {
            case 1:
                statusIconLabel.setIcon(okIcon);
                break;

            case 2:
                statusIconLabel.setIcon(notOkayIcon);
                break;

            case 3:
                statusIconLabel.setIcon(unknownIcon);
                break;

            case 4:
                statusIconLabel.setIcon(unknownIcon);
                break;

            default:
                break;
            }
            if(isSelected)
            {
                textLabel.setBackground(list.getSelectionBackground());
                textLabel.setForeground(list.getSelectionForeground());
                setForeground(list.getSelectionForeground());
                setBackground(list.getSelectionBackground());
            } else
            {
                textLabel.setBackground(list.getBackground());
                textLabel.setForeground(list.getForeground());
                setForeground(list.getForeground());
                setBackground(list.getBackground());
            }
            revalidate();
            return this;
        }

    }

}
