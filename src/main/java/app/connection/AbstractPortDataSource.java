/*
 * Holds a single listening port for data sources that need only a port. The port is persisted
 * under SERVER_PORT in format version 1, and any other stored version is rejected with a
 * ConfigException.
 */
package app.connection;

import app.stdio.PreferenceStore;
import app.device.status.ConfigErrorCode;
import app.device.status.ConfigException;

public abstract class AbstractPortDataSource extends DataSource {
    protected int port;

    protected AbstractPortDataSource() {
        this.port = 9999;
    }

    public AbstractPortDataSource(int port) {
        this.port = port;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected void readFields(PreferenceStore prefs, int actualVersion) throws ConfigException {
        switch (actualVersion) {
            case 1:
                // A missing key yields the same 9999 that the no-argument constructor sets, so
                // fresh and loaded objects agree.
                this.port = prefs.getInt("SERVER_PORT", 9999);
                return;
            default:
                throw new ConfigException(ConfigErrorCode.UNKNOWN_DATASOURCE_VERSION);
        }
    }

    @Override
    protected void writeFields(PreferenceStore prefs, int version) {
        prefs.putInt("SERVER_PORT", this.port);
    }

    public int getPort() {
        return this.port;
    }
}
