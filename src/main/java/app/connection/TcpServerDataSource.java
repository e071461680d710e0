package app.connection;

/**
 * TCP server source; default port 9999.
 */
public class TcpServerDataSource extends AbstractPortDataSource {
    public static final DataSourceType TYPE = TcpServerConnection.TYPE;

    public TcpServerDataSource() {
    }

    public TcpServerDataSource(int port) {
        super(port);
    }

    /**
     * Copies only the port, the only field.
     */
    @Override
    public DataSource copy() {
        return new TcpServerDataSource(this.port);
    }

    @Override
    public DataSourceType getType() {
        return TYPE;
    }
}
