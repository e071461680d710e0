/*
 * Opens an outbound TCP connection to the host and port of a TcpClientDataSource and exposes it as
 * a byte stream. open connects with a timeout and does nothing while a socket is held. read and
 * write pass through to the socket's streams; IOExceptions become TransportExceptions through
 * wrap, and anything else through the constructor. close tears everything down, and stop does the
 * same while discarding any failure.
 */
package app.connection;

import app.device.status.TransportException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import lombok.SneakyThrows;

public class TcpClientConnection extends ClientConnectionBase {
    public static final DataSourceType TYPE = DataSourceType.TCP_CLIENT;
    private TcpClientDataSource config;
    private InputStream input;
    private OutputStream output;
    private Socket socket;

    public TcpClientConnection(TcpClientDataSource config) {
        this.config = config;
        this.socket = null;
        this.input = null;
        this.output = null;
    }

    @SneakyThrows
    @Override
    public void open(int timeout) {
        if (this.socket != null) {
            return;
        }
        TransportException error = null;
        try {
            this.socket = new Socket();
            // The config's host and port are read at open time, so changes made to the data source
            // before opening take effect.
            this.socket.connect(new InetSocketAddress(this.config.host, this.config.port), timeout);
            this.input = this.socket.getInputStream();
            this.output = this.socket.getOutputStream();
        } catch (IOException e) {
            error = TransportException.wrap(e);
        } catch (Throwable th) {
            error = new TransportException(th);
        }
        if (error != null) {
            // Clearing all three puts the object back in the unopened state, so the socket != null
            // guard lets a later open try again.
            this.socket = null;
            this.input = null;
            this.output = null;
            throw error;
        }
    }

    @Override
    public void stop() {
        try {
            // Any TransportException from close is discarded here.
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
        if (this.socket == null) {
            return;
        }
        // keep the last failure, report the earlier one only on the console
        Throwable error = null;
        // Shutdown comes before closing the streams; since both shutdown calls share one try, a
        // failure in shutdownInput skips shutdownOutput.
        try {
            this.socket.shutdownInput();
            this.socket.shutdownOutput();
        } catch (Throwable t) {
            error = t;
        }
        try {
            this.input.close();
            this.output.close();
        } catch (Throwable t2) {
            error = t2;
        }
        try {
            this.socket.close();
        } catch (Throwable t3) {
            if (error != null) {
                error.printStackTrace();
            }
            error = t3;
        }
        // Fields are cleared even when a step failed, so a second close returns at once and open
        // can reconnect.
        this.socket = null;
        this.input = null;
        this.output = null;
        if (error != null) {
            throw new TransportException(error);
        }
    }

    @Override
    public int read(byte[] buff, int offset, int len) throws TransportException {
        try {
            // The stream's -1 at end of stream is passed through unchanged.
            return this.input.read(buff, offset, len);
        } catch (IOException e) {
            throw TransportException.wrap(e);
        } catch (Exception e2) {
            throw new TransportException(e2);
        }
    }

    @Override
    public void write(byte[] data, int offset, int len, String msgId) throws TransportException {
        try {
            this.output.write(data, offset, len);
            this.output.flush();
        } catch (IOException e) {
            throw TransportException.wrap(e);
        } catch (Exception e2) {
            throw new TransportException(e2);
        }
    }
}
