package com.cisco.mtagent.boot.logging;

import java.util.Date;

/**
 * The agent's logger: writes each message to the console as one line with the time and thread.
 */
public class Logger {

	private static final Logger logger = new Logger();

	public static Logger getLogger() {
		return logger;
	}

	public void log ( String message ) {
		System.out.println(new Date() + " [" + Thread.currentThread().getName() + "] " + message);
	}

	public void logWarning ( boolean toStdErr, String message ) {
		(toStdErr ? System.err : System.out).println(new Date() + " [" + Thread.currentThread().getName() + "] WARNING: " + message);
	}
}
