package com.talvitec.gui.verifier;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import javax.swing.DefaultListModel;
import unnamed.DocumentPair;

/**
 * The list of queries of the verifier; the verifier's own subclass says how queries are made,
 * read, written and marked.
 */
public abstract class PropertyListModel extends DefaultListModel {
	public abstract DocumentPair addQuery();

	public abstract DocumentPair insertQuery(int index);

	public abstract int loadFrom(URL url) throws IOException;

	public abstract void saveTo(OutputStream out) throws IOException;

	/**
	 * The meaning of the status values is left to the subclass.
	 */
	public abstract void setStatus(int index, int status);
}
