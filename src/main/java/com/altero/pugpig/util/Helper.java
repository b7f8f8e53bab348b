/*
 * Sends Dispatch's messages to the app log at debug level, with the message passed as the argument
 * of a fixed format.
 */
package com.altero.pugpig.util;

import com.altero.pugpigbolt.App;

/**
 * Static logging call used by Dispatch. It writes to the app log, App.getLog().
 */
public class Helper {

	/**
	 * The message is logged as is, not used as a format.
	 */
	public static void Log(String message) {
		App.getLog().d("%s", message);
	}
}
