/*
 * Runs a TCP server that serves one client at a time through a single TcpAcceptedChannel at index
 * 0 of the inherited channel list. open binds a ServerSocket to the configured port. The first
 * read after that blocks until a client connects and passes the client's name to notifyListener;
 * later reads stream from that client. When a read fails or hits end of stream, the channel is
 * closed after its name goes to sendToListener, so the next read waits for a new client. close
 * shuts the channel, then the server socket.
 */
package app.connection;

import app.device.status.NotConnectedException;
import app.device.status.NotReadyException;
import app.device.status.TransportException;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

import lombok.SneakyThrows;

public class TcpServerConnection extends ServerConnectionBase {
    public static final DataSourceType TYPE = DataSourceType.TCP_SERVER;
    private TcpServerDataSource config;
    private ServerSocket serverSocket;

    public TcpServerConnection(TcpServerDataSource config, Listener listener) {
        super(listener);
        this.config = config;
        this.serverSocket = null;
        // Exactly one channel is added and every method uses index 0, so there is a single client
        // slot per server.
        this.channels.add(new TcpAcceptedChannel(this));
    }

    @SneakyThrows
    @Override
    public void open(int timeout) {
        if (this.serverSocket != null) {
            return;
        }
        TransportException error = null;
        try {
            // Resetting the channel first drops any socket reference left from earlier use, so the
            // first read accepts a new client.
            this.channels.get(0).reset();
            this.serverSocket = new ServerSocket();
            this.serverSocket.bind(new InetSocketAddress(this.config.port));
        } catch (IOException e) {
            error = TransportException.wrap(e);
        } catch (Throwable th) {
            error = new TransportException(th);
        }
        if (error != null) {
            this.serverSocket = null;
            throw error;
        }
    }

    @Override
    public void stop() {
        try {
            close();
        } catch (TransportException e) {
        }
    }

    @Override
    public DataSourceType getType() {
        return TYPE;
    }

    @Override
    public void close() throws TransportException {
        Throwable error;
        try {
            // The channel is closed before the server socket; if both fail, the server socket's
            // failure is thrown and the channel's is printed.
            Throwable error2 = closeChannel(false);
            if (this.serverSocket != null) {
                try {
                    this.serverSocket.close();
                    error = error2;
                } catch (Throwable t) {
                    error = t;
                    if (error2 != null) {
                        error2.printStackTrace();
                    }
                }
            } else {
                error = error2;
            }
            this.serverSocket = null;
            if (error != null) {
                throw new TransportException(error);
            }
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    // closes the client channel and returns the failure instead of throwing it
    private Throwable closeChannel(boolean notifyListener) {
        Exception error;
        try {
            ByteStream channel = this.channels.get(0);
            if (notifyListener) {
                // The name is taken before close because close resets the channel, after which
                // getName returns null.
                sendToListener(channel.getName());
            }
            channel.close();
            error = null;
        } catch (Exception e) {
            error = e;
        }
        return error;
    }

    @Override
    public int read(byte[] data, int offset, int len) throws TransportException {
        int res;
        try {
            try {
                ByteStream channel = this.channels.get(0);
                // A closed channel means no client has connected yet or the last one left; send
                // blocks in accept until one connects.
                if (!channel.isOpen()) {
                    channel.send(this.serverSocket);
                    notifyListener(channel.getName());
                }
                res = channel.read(data, offset, len);
            } catch (IOException e) {
                throw TransportException.wrap(e);
            } catch (Exception e2) {
                throw new TransportException(e2);
            }
        } catch (Throwable t) {
            // Any failure closes the client and passes its name to the listener, then rethrows;
            // the server socket stays bound for the next client.
            closeChannel(true);
            throw t;
        }
        // end of stream: the client went away
        if (res < 0) {
            closeChannel(true);
        }
        return res;
    }

    @Override
    public void write(byte[] data, int offset, int len, String msgId) throws TransportException {
        // A null server socket means open was not called or close has run; this is reported apart
        // from the isConnected check that follows.
        if (this.serverSocket == null) {
            throw new NotConnectedException();
        }
        if (!isConnected()) {
            throw new NotReadyException();
        }
        try {
            this.channels.get(0).write(data, offset, len, msgId);
        } catch (IOException e) {
            throw TransportException.wrap(e);
        } catch (Exception e2) {
            throw new TransportException(e2);
        }
    }
}
