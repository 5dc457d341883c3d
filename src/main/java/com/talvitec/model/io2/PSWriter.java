package com.talvitec.model.io2;

import com.talvitec.model.core2.AbstractVisitor;
import java.io.OutputStream;

public class PSWriter extends AbstractVisitor {
	public PSWriter(OutputStream out, String name, boolean colors) { throw new UnsupportedOperationException("issue #5"); }
}
