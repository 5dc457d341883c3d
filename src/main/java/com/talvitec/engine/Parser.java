package com.talvitec.engine;

import com.talvitec.model.system.TalvitecSystem;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Parser {
	public Parser(InputStream in) { throw new UnsupportedOperationException("issue #6"); }
	public final Vector parseXTRTrace(TalvitecSystem system) throws ProtocolException, IOException { throw new UnsupportedOperationException("issue #6"); }
}
