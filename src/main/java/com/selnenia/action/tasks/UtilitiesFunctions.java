package com.selnenia.action.tasks;

import java.io.PrintWriter;
import java.io.StringWriter;

public class UtilitiesFunctions {

	/**
	 * Gives the exception's whole stack trace, causes included, as printed by printStackTrace.
	 */
	public String GetStackTraceAsString(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}
}
