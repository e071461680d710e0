package com.milerio.commons.logger;

/**
 * A specific logger
 * 
 */
public interface Logger {

    /**
     * Set the logging level
     * 
     * @param level
     *            The logging level.
     */
    void setLevel(short level);

    /** @return TRUE if the logger is enabled */
    boolean isEnabled();

    /**
     * Log a general message
     * <p>
     * Objects arguments are used to prepare a formatted message using the provided format. An arbitrary exception can be used as well.
     * 
     * @param format
     *            The strintg formatter
     * @param arg
     *            The first of arguments
     * @param e
     *            The exception, if any
     */
    void debug(String format, Throwable e, Object... arg);

    /**
     * Log a debug message
     * <p>
     * Objects arguments are used to prepare a formatted message using the provided format.
     * 
     * @param format
     *            The strintg formatter
     * @param arg
     *            The first of arguments
     */
    void debug(String format, Object... arg);

    /**
     * Log a trace message, the most detailed level
     * <p>
     * Objects arguments are used to prepare a formatted message using the provided format.
     * 
     * @param format
     *            The strintg formatter
     * @param arg
     *            The first of arguments
     */
    void trace(String format, Object... arg);

    /**
     * Log an informative message
     * <p>
     * Objects arguments are used to prepare a formatted message using the provided format.
     * 
     * @param format
     *            The strintg formatter
     * @param arg
     *            The first of arguments
     */
    void info(String format, Object... arg);


    /**
     * Log an exception as a warning message
     * <p>
     * Objects arguments are used to prepare a formatted message using the provided format. An arbitrary exception can be used as well.
     * 
     * @param format
     *            The strintg formatter
     * @param arg
     *            The first of arguments
     * @param e
     *            The exception
     */
    void warn(String format, Throwable e, Object... arg);

    /**
     * Log a warning message
     * <p>
     * Objects arguments are used to prepare a formatted message using the provided format.
     * 
     * @param format
     *            The strintg formatter
     * @param arg
     *            The first of arguments
     */
    void warn(String format, Object... arg);
    
    /**
     * Log an error
     * <p>
     * Objects arguments are used to prepare a formatted message using the provided format.
     * 
     * @param format
     *            The strintg formatter
     * @param arg
     *            The first of arguments
     * 
     */
    void error(String format, Object... arg);

    /**
     * Log an exception as an error
     * <p>
     * Objects arguments are used to prepare a formatted message using the provided format. An arbitrary exception can be used as well.
     * 
     * @param format
     *            The strintg formatter
     * @param e
     *            The exception
     * @param arg
     *            The first of arguments
     * 
     */
    void error(String format, Throwable e, Object... arg);

    /**
     * Log an exception as a fatal message
     * <p>
     * Objects arguments are used to prepare a formatted message using the provided format. An arbitrary exception can be used as well.
     * 
     * @param format
     *            The strintg formatter
     * @param e
     *            The exception
     * @param arg
     *            The first of arguments
     */
    void fatal(String format, Throwable e, Object... arg);

    /**
     * Log a fatal message
     * <p>
     * Objects arguments are used to prepare a formatted message using the provided format.
     * 
     * @param format
     *            The strintg formatter
     * @param arg
     *            The first of arguments
     */
    void fatal(String format, Object... arg);

    /**
     * Log a warning message
     * <p>
     * Objects arguments are used to prepare a formatted message using the provided format without exception.
     * 
     * @param format
     *            The strintg formatter param arg The first of arguments
     */
    void warn2(String format, Object... arg);

    /**
     * Log a fatal message
     * <p>
     * Objects arguments are used to prepare a formatted message using the provided format without exception.
     * 
     * @param format
     *            The strintg formatter param arg The first of arguments
     */
    void fatal2(String format, Object... arg);
}
