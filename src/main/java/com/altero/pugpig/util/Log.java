/*
 * Forwards the store code's messages to the app log at info level, with the format and arguments
 * passed through unchanged.
 */
package com.altero.pugpig.util;

import com.altero.pugpigbolt.App;

/**
 * Static logging call for the store code. It writes to the app log, App.getLog(); there is no
 * second log.
 */
public class Log {

	/**
	 * printf-style, as io.Log formats it. A message passed with no args is still formatted, so a
	 * literal "%" in it must be written "%%".
	 */
	public static void log(String format, Object... args) {
		App.getLog().i(format, args);
	}
}
