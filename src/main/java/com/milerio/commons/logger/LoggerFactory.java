package com.milerio.commons.logger;

/**
 * Creates specific Loggers
 * 
 */
public interface LoggerFactory {

    /**
     * Return a logger instance for a specific name
     * 
     * @param name
     *            The logger name
     * @return The logger
     */
    Logger getLogger(String name);
}
