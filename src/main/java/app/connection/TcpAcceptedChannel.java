/*
 * Wraps one accepted TCP client socket as a ByteStream for a server connection. send takes a
 * ServerSocket and blocks in accept, after which read and write go straight to that socket's
 * streams. isOpen and getName reflect whether a socket is held. close releases the streams and
 * socket and returns to the empty state through reset.
 */
package app.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import lombok.SneakyThrows;

class TcpAcceptedChannel implements ByteStream {
    private InputStream input;
    private OutputStream output;
    private Socket socket;

    public TcpAcceptedChannel(TcpServerConnection connection) {
        reset();
    }

    @Override
    public boolean isOpen() {
        return this.socket != null;
    }

    @Override
    public void reset() {
        this.socket = null;
        this.input = null;
        this.output = null;
    }

    @SneakyThrows
    @Override
    public void close() {
        // Failures closing the streams are only printed; a failure closing the socket is kept and
        // rethrown after reset, so the channel is emptied either way.
        Exception error = null;
        if (this.socket != null) {
            try {
                this.input.close();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            try {
                this.output.close();
            } catch (Throwable t2) {
                t2.printStackTrace();
            }
            try {
                this.socket.close();
            } catch (Exception e) {
                error = e;
            }
            reset();
        }
        if (error != null) {
            throw error;
        }
    }

    @Override
    public int read(byte[] data, int offset, int len) throws IOException {
        // Needs a prior send, since the streams stay null until a client is accepted; returns -1
        // at end of stream.
        int res = this.input.read(data, offset, len);
        return res;
    }

    @Override
    public void write(byte[] data, int offset, int len, String msgId) throws IOException {
        this.output.write(data, offset, len);
        this.output.flush();
    }

    @Override
    public String getName() {
        if (this.socket != null) {
            // Joins the peer address text and remote port with a colon; after reset this returns
            // null.
            return this.socket.getInetAddress().toString() + ":" + this.socket.getPort();
        }
        return null;
    }

    // blocks until a client connects to the given server socket
    @Override
    public void send(Object serverSocket) throws IOException {
        this.socket = ((ServerSocket) serverSocket).accept();
        if (this.socket != null) {
            this.input = this.socket.getInputStream();
            this.output = this.socket.getOutputStream();
        }
    }
}
