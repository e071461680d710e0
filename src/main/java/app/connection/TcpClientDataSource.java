/*
 * Host-and-port data source for outbound TCP connections; copy() builds a new instance from the
 * current host and port, and the type matches TcpClientConnection.
 */
package app.connection;

public class TcpClientDataSource extends HostPortDataSource {
    public static final DataSourceType TYPE = TcpClientConnection.TYPE;

    public TcpClientDataSource() {
    }

    public TcpClientDataSource(String address, int port) {
        super(address, port);
    }

    @Override
    public DataSource copy() {
        return new TcpClientDataSource(this.host, this.port);
    }

    @Override
    public DataSourceType getType() {
        return TYPE;
    }
}
