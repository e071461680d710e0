/*
 * Writes each message to standard output as one line starting with a level tag, for example ERR>
 * text, followed by the stack trace when a throwable is given. The public methods pass their
 * messages to the private log method. As a factory it returns this same instance for any name.
 */
package com.milerio.commons.logger;

import java.io.PrintStream;

/**
 * Implements a simple logging system that uses stdout
 * 
 */
public class SimpleLogger implements Logger, LoggerFactory {

    private PrintStream out = System.out;

    /**
     * Formats only when arguments are present, so a message containing % but no arguments prints
     * unchanged; with arguments, ("%d items", 3) through info prints INF> 3 items.
     */
    private void log(String message, Throwable error, String level, Object... args) {
	String text = message;
	if (args != null && args.length != 0) {
	    text = String.format(message, args);
	}

	out.println(level + "> " + text);
	if (error != null) {
	    error.printStackTrace(out);
	}
    }

    @Override
    public void debug(String message, Throwable error, Object... args) {
	log(message, error, "DBG", args);
    }

    @Override
    public void debug(String message, Object... args) {
	log(message, null, "DBG", args);
    }

    @Override
    public void trace(String message, Object... args) {
	log(message, null, "TRC", args);
    }

    @Override
    public void info(String message, Object... args) {
	info(message, null, args);
    }

    public void info(String message, Throwable error, Object... args) {
	log(message, error, "INF", args);
    }

    @Override
    public boolean isEnabled() { // always enabled
	return true;
    }

    @Override
    public void setLevel(short level) { // nothing to do
    }

    @Override
    public void error(String message, Object... args) {
	error(message, null, args);
    }

    @Override
    public void error(String message, Throwable error, Object... args) {
	log(message, error, "ERR", args);
    }

    @Override
    public void warn(String message, Throwable error, Object... args) {
	log(message, error, "WRN", args);
    }

    @Override
    public void fatal(String message, Throwable error, Object... args) {
	log(message, error, "FAT", args);
    }

    @Override
    public void warn(String message, Object... args) {

    }

    @Override
    public void fatal(String message, Object... args) {

    }

    @Override
    public void warn2(String message, Object... args) {
	// Passing null as the throwable selects the three-parameter overload, which prints through log
	// with the WRN tag.
	warn(message, null, args);

    }

    @Override
    public void fatal2(String message, Object... args) {
	fatal(message, null, args);
    }

    @Override
    public Logger getLogger(String name) {
	return this;
    }


}
