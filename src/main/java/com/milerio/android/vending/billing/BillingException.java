package com.milerio.android.vending.billing;

import io.info.StringFormatter;

/**
 * Extension of Exception class that overrides the getMessage() method to
 * provide the most complete message (i.e., including the cause message)
 * 
 */
public class BillingException extends Exception {

    /**
     * Constructor with message.
     * 
     * @param message
     *            message
     */
    public BillingException(String message) {
        super(message);
    }

    /**
     * The cause's message is appended after a blank line. With no cause, this is the plain
     * message.
     */
    @Override
    public String getMessage() {
        // Inject exception message and cause message (if any)
        Throwable e = getCause();
        String message = super.getMessage();
        if (e != null) {
            message = StringFormatter.builder(message).append("\n\n").append(e.getMessage()).toString();
        }
        return message;
    }

};
