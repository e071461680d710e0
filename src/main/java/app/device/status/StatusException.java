package app.device.status;

import app.stdio.state.ConnectionState;

/**
 * Exception carrying a {@link ConnectionState}.
 */
public class StatusException extends Exception {

    private ConnectionState status;

    /**
     *
     * @param status The connection status.
     */
    public StatusException(ConnectionState status) {
        // The message is the status's string form, so a null status throws NullPointerException
        // before the field is set.
        super(status.toString());
        this.status = status;
    }

    /**
     * Returns the connection status error code.
     * @return The connection status error code.
     */
    public ConnectionState getStatus() {
        return status;
    }
}
