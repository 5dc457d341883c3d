package com.talvitec.model.system;

import java.util.Map;

/**
 * Shows a template's label as a process has it: parameter names become the process's arguments.
 */
public class Translator {
	private final Map arguments;

	/** The arguments by parameter name. */
	public Translator(Map arguments) {
		this.arguments = arguments;
	}

	/** Replaces every whole identifier that is a parameter name by its argument. */
	public final String translate(String text) {
		// Null text, or no parameters at all, is returned as it is.
		if (text == null || arguments.isEmpty())
			return text;
		StringBuffer buffer = new StringBuffer();
		int i = 0;
		while (i < text.length()) {
			int j = i;
			// An identifier is a run of letters, digits and underscores.
			while (j < text.length() && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_'))
				j++;
			if (j == i) {
				// Any other character is copied on its own.
				buffer.append(text.charAt(i++));
				continue;
			}
			String word = text.substring(i, j);
			// A run that starts with a digit is a number and is never replaced. An identifier that
			// names no parameter stays as it is.
			Object argument = Character.isDigit(word.charAt(0)) ? null : arguments.get(word);
			buffer.append(argument != null ? argument : word);
			i = j;
		}
		return buffer.toString();
	}
}
