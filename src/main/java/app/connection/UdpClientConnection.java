/*
 * A UDP client bound to a single peer. open creates a DatagramSocket on an ephemeral local port
 * and connects it to the data source's host and port, so read and write exchange datagrams with
 * that peer without per-packet addresses. close releases the socket and clears the field so open
 * can create a fresh one. Calling read or write while closed hits the null socket and surfaces as
 * a TransportException.
 */
package app.connection;

import app.device.status.TransportException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * UDP client connection: sends to and receives from a connected UDP peer.
 */
public class UdpClientConnection extends ClientConnectionBase {

    public final static DataSourceType type = DataSourceType.UDP_CLIENT;


    /**
     * Null whenever the connection is closed or open has failed.
     */
    private DatagramSocket socket;

    private UdpClientDataSource dataSource;

    public UdpClientConnection(UdpClientDataSource dataSource) {
        super();

        this.dataSource = dataSource;

        this.socket = null;
    }

    @Override
    public void open(int timeout) throws TransportException {
        if (this.socket == null) {
            TransportException te = null;

            try {
                this.socket = new DatagramSocket();
                // Connecting a DatagramSocket only fixes the default peer and sends nothing, so an
                // unreachable host is not detected here.
                socket.connect(new InetSocketAddress(this.dataSource.host, this.dataSource.port));
            } catch (IOException e) {
                te = TransportException.wrap(e);
            } catch (Throwable t) {
                te = new TransportException(t);
            }

            // if a problem occurred ...
            if (te != null) {
                // Clearing the field leaves the connection closed, so the next open tries again.
                this.socket = null;
                throw te;
            }
        }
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
    public void close() throws TransportException {
         if (this.socket != null) {
            Throwable t = null;

            try {
                this.socket.close();
            } catch (Throwable th) {
                t = th;
            }

            this.socket = null;

            if (t != null) {
                throw new TransportException(t);
            }
        }
   }
        
    @Override
    public int read(byte[] buffer, int offset, int sizeToRead) throws TransportException {
       try {
           DatagramPacket dp = new DatagramPacket(buffer, offset, sizeToRead);
           // Blocks until a datagram arrives; once connected, the socket accepts datagrams only
           // from the chosen peer.
           this.socket.receive(dp);

           // return number of read bytes
           return dp.getLength();
       } catch (IOException e) {
           // An IOException goes through wrap; other failures, such as a null socket before open,
           // are wrapped directly.
           throw TransportException.wrap(e);
       } catch (Exception e) {
           throw new TransportException(e);
       }
    }

    @Override
    public void write(byte[] buffer, int offset, int length, String addExtras) throws TransportException {
        try {
            // A packet without an address is sent to the peer fixed by connect in open.
            DatagramPacket dp = new DatagramPacket(buffer, offset, length);
            this.socket.send(dp);
        } catch (IOException e) {
            throw TransportException.wrap(e);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }
}
