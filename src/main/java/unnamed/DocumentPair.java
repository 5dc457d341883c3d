/*
 * Holds two plain Swing text documents and exposes each one's whole content as a string, replacing
 * it completely on each set. Both setters insert with the shared attribute set, and
 * getSingleLineText flattens the first document into a single line.
 */
package unnamed;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.text.SimpleAttributeSet;

public final class DocumentPair {
    public PlainDocument firstDocument;
    public PlainDocument secondDocument;

    public AttributeSet attributes = new SimpleAttributeSet();

    public int tabSize = 4;

    public DocumentPair() {
        this.firstDocument = new PlainDocument();
        this.secondDocument = new PlainDocument();
    }

    /**
     * Reads the whole document from offset 0 to its current length; null is returned only when the
     * document reports a bad location.
     */
    public final String getFirstText() {
        try {
            return firstDocument.getText(0, firstDocument.getLength());
        }
        catch (BadLocationException e) {
        }

        return null;
    }

    public final void setFirstText(String firstText) {
        try {
            // All content is removed before the insert, so afterwards the document holds exactly
            // the given text; any BadLocationException is swallowed.
            firstDocument.remove(0, firstDocument.getLength());
            firstDocument.insertString(0, firstText, attributes);
        }
        catch (BadLocationException e) {
        }
    }

    public final String getSecondText() {
        try {
            return secondDocument.getText(0, secondDocument.getLength());
        }
        catch (BadLocationException e) {
        }

        return null;
    }

    public final void setSecondText(String secondText) {
        try {
            secondDocument.remove(0, secondDocument.getLength());
            secondDocument.insertString(0, secondText, attributes);
        }
        catch (BadLocationException e) {
        }
    }

    public final String getSingleLineText() {
        String firstText = getFirstText();

        // joins the trimmed lines with single spaces
        StringBuffer result = new StringBuffer();

        // For first text "  a \n b\nc" the loop appends "a " and then "b ", and the tail adds "c",
        // giving "a b c"; an empty line still adds its space, so "a\n\nb" gives "a  b".
        int pos = 0;
        int nPos = firstText.indexOf('\n');
        while (nPos > -1) {
            result.append(firstText.substring(pos, nPos).trim()).append(' ');
            pos = nPos + 1;
            nPos = firstText.indexOf('\n', pos);
        }
        result.append(firstText.substring(pos).trim());

        return new String(result);
    }
}
