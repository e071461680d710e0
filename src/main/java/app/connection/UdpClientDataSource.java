/*
 * Host and port target for UdpClientConnection. Fields and storage come from HostPortDataSource;
 * this class adds only its type and copying.
 */
package app.connection;

/**
 * UDP Client connection: connect to a UDP server
 *
 */
public class UdpClientDataSource extends HostPortDataSource {

    public final static DataSourceType type = UdpClientConnection.type;

    public UdpClientDataSource() {
        super();
    }

    public UdpClientDataSource(String host, int port) {
        super(host, port);
    }


    // normal methods .............................
    @Override
    public DataSourceType getType() {
        return type;
    }

    @Override
    public DataSource copy() {
        // The copy carries the same host and port.
        return new UdpClientDataSource(this.host, this.port);
    }
}
