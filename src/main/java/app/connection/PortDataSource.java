/*
 * A port-only data source that adds an SSL configuration and reports the type defined by
 * ConnectionEventHandler. Persistence is delegated entirely to AbstractPortDataSource, so only the
 * port is stored and read back. Both constructors build the SSL configuration from the shared
 * default.
 */
package app.connection;

import app.stdio.PreferenceStore;
import app.device.status.ConfigErrorCode;
import app.device.status.ConfigException;

public class PortDataSource extends AbstractPortDataSource {
    public static final DataSourceType CONNECTION_TYPE = ConnectionEventHandler.TYPE;
    private static final SslConfig DEFAULT_SSL_CONFIG = new SslConfig();
    protected SslConfig sslConfig;

    public PortDataSource() {
        this.sslConfig = new SslConfig(DEFAULT_SSL_CONFIG);
    }

    public PortDataSource(PortDataSource sample) {
        super(sample.port);
        this.sslConfig = new SslConfig(DEFAULT_SSL_CONFIG);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    protected void readFields(PreferenceStore prefs, int actualVersion) throws ConfigException {
        switch (actualVersion) {
            case 1:
                // The version check is repeated here so an unknown version fails before the parent
                // is called; only the port is read.
                super.readFields(prefs, 1);
                return;
            default:
                throw new ConfigException(ConfigErrorCode.UNKNOWN_DATASOURCE_VERSION);
        }
    }

    @Override
    protected void writeFields(PreferenceStore prefs, int version) {
        super.writeFields(prefs, version);
    }

    @Override
    public DataSource copy() {
        return new PortDataSource(this);
    }

    @Override
    public DataSourceType getType() {
        return CONNECTION_TYPE;
    }
}
