/*
 * Stores a host and port for data sources that reach a remote endpoint, and persists both under
 * SERVER_ADDRESS and SERVER_PORT in version 1. Subclasses change the defaults by overriding
 * defaultHost and defaultPort. Both the no-argument constructor and readFields consult those two
 * methods.
 */
package app.connection;

import app.stdio.PreferenceStore;
import app.device.status.ConfigErrorCode;
import app.device.status.ConfigException;

public abstract class HostPortDataSource extends DataSource {
    protected String host;
    protected int port;

    protected HostPortDataSource() {
        // defaultHost is called from the constructor, so a subclass override runs before that
        // subclass's own field initializers; a null result becomes an empty string.
        String str = defaultHost();
        this.host = str == null ? "" : str;
        this.port = defaultPort();
    }

    @Override
    protected void readFields(PreferenceStore prefs, int actualVersion) throws ConfigException {
        switch (actualVersion) {
            case 1:
                this.host = prefs.getString("SERVER_ADDRESS", defaultHost());
                this.port = prefs.getInt("SERVER_PORT", defaultPort());
                return;
            default:
                throw new ConfigException(ConfigErrorCode.UNKNOWN_DATASOURCE_VERSION);
        }
    }

    @Override
    protected void writeFields(PreferenceStore prefs, int version) {
        prefs.putString("SERVER_ADDRESS", this.host);
        prefs.putInt("SERVER_PORT", this.port);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    protected String defaultHost() {
        return "127.0.0.1";
    }

    protected int defaultPort() {
        return 9999;
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    public HostPortDataSource(String host, int port) {
        // A null host is stored as an empty string, matching the no-argument constructor.
        this.host = host == null ? "" : host;
        this.port = port;
    }
}
