package com.talvitec.model.system;

public class Translator {
	public final String translate(String text) { throw new UnsupportedOperationException("issue #6"); }
}
