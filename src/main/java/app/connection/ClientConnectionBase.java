/*
 * Base for client-side connections; getState returns the state reported by the platform's shared
 * connectivity source rather than state kept by the connection.
 */
package app.connection;

import app.stdio.PlatformHolder;
import app.stdio.state.ConnectionState;

public abstract class ClientConnectionBase extends AbstractDataSource {
    protected ClientConnectionBase(Listener listener) {
        super(listener);
    }

    protected ClientConnectionBase() {
    }

    @Override
    public ConnectionState getState() {
        return PlatformHolder.getInstance().getCharacteristics().getConnectivitySource().getState();
    }
}
