/*
 * Chooses one logger factory when the class loads and hands out loggers from it by name. It first
 * tries to create the Android factory by reflection. If that fails for any reason, the stack trace
 * is printed and the stdout SimpleLogger is used instead.
 */
package com.milerio.commons.logger;

/**
 * To help retrieving loggers
 * 
 */
public class LoggerRegistry {

    private static LoggerRegistry instance = new LoggerRegistry();

    private LoggerFactory factory;

    private LoggerRegistry() {
	if (factory == null) {
	    try {
		Class.forName("android.util.Log");

	    }
	    catch (Throwable e) {
		// Do nothing
	    }
	}

	if (factory == null) {
	    try {
		Class<?> cls = Class.forName("com.milerio.android.logger.AndroidLoggerFactory");
		factory = (LoggerFactory) cls.newInstance();
	    }
	    catch (Throwable e) {
		e.printStackTrace();
	    }
	}

	// Fall back
	if (factory == null) {
	    factory = new SimpleLogger();
	}
    }

    public static Logger getLogger(String name) {
	return instance.factory.getLogger(name);
    }

}
