/*
 * Base for server-side connections; it takes a listener at construction, and getState returns the
 * state reported by the platform's shared connectivity source.
 */
package app.connection;

import app.stdio.PlatformHolder;
import app.stdio.state.ConnectionState;

public abstract class ServerConnectionBase extends AbstractDataSource {
    protected ServerConnectionBase(Listener listener) {
        super(listener);
    }

    @Override
    public ConnectionState getState() {
        return PlatformHolder.getInstance().getCharacteristics().getConnectivitySource().getState();
    }
}
