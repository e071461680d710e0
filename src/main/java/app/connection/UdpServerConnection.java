/*
 * A UDP server. open binds a DatagramSocket to the configured local port. The single UdpChannel in
 * channels receives on that socket through the package-visible field and remembers the last
 * sender, and write answers that sender. Listener notifications about peers come from the channel.
 * close first forgets the peer, then closes the socket.
 */
package app.connection;

import app.device.status.NotConnectedException;
import app.device.status.NotReadyException;
import app.device.status.TransportException;

import java.io.IOException;
import java.net.DatagramSocket;

/**
 * UDP server connection: listens on a local port and answers the last sender.
 */
public class UdpServerConnection extends ServerConnectionBase {

    public final static DataSourceType type = DataSourceType.UDP_SERVER;
    
    private UdpServerDataSource dataSource;

    /**
     * Package-visible so UdpChannel can receive and send on it; null while closed.
     */
    DatagramSocket socket;


    public UdpServerConnection(UdpServerDataSource dataSource, Listener listener) {
        super(listener);
        
        this.dataSource = dataSource;
        this.socket = null;

        // create UDP channel
        this.channels.add(new UdpChannel(this));
    }

    @Override
    public void stop() {
        try {
            close();
        } catch (TransportException te) {
            // ignore
        }
    }

    @Override
    public DataSourceType getType() {
        return type;
    }


    @Override
    public void open(int timeout) throws TransportException {
        if (this.socket == null) {
            TransportException te = null;

            // The channel is reset before binding, so a peer left over from an earlier session is
            // not answered.
            try {
                // reset the server connection
                channels.get(0).reset();

                // Binds the port on all local addresses; for example, port 5000 listens on every
                // interface. A port already in use fails here and is wrapped.
                this.socket = new DatagramSocket(this.dataSource.port);
            } catch (IOException e) {
                te = TransportException.wrap(e);
            } catch (Throwable t) {
                te = new TransportException(t);
            }

            // if a problem occurred ... clear the socket and throw
            if (te != null) {
                this.socket = null;

                throw te;
            }
        }
    }

    @Override
    public void close() throws TransportException {

         if (this.socket != null) {
            Throwable t = null;

            // close the UDP "connection"
            try {
                // The channel's close only forgets the peer; any error from it is ignored so the
                // socket still closes.
                this.channels.get(0).close();
            } catch (Exception e) {
                //  ignore
            }

            // then close the socket
            try {
                // Closing the socket makes a receive blocked in another thread throw a
                // SocketException, which read then reports through wrap.
                this.socket.close();
            } catch (Throwable th) {
                t = th;
            }

            // then clear the socket
            this.socket = null;

            if (t != null) {
                throw new TransportException(t);
            }
        }
   }
        
    @Override
    public int read(byte[] buffer, int offset, int sizeToRead) throws TransportException {
        try {
          // There is no socket check here, so reading while closed fails inside the channel and
          // comes back as a TransportException.
          return channels.get(0).read(buffer, offset, sizeToRead);
        } catch (IOException e) {
          throw TransportException.wrap(e);
        } catch (Exception e) {
          throw new TransportException(e);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length, String addExtras) throws TransportException {
        // A missing socket throws NotConnectedException. With the socket open but the base class's
        // isConnected false, NotReadyException is thrown instead.
        if (this.socket == null) {
            throw new NotConnectedException();
        } else if (!isConnected()) {
            throw new NotReadyException();
        } else {
            try {
                this.channels.get(0).write(buffer, offset, length, addExtras);
            } catch (IOException e) {
                throw TransportException.wrap(e);
            } catch (Exception e) {
                throw new TransportException(e);
            }
        }
    }
}
