package app.connection;

import com.milerio.android.net.NetUtils;

import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.util.concurrent.ArrayBlockingQueue;

import javax.net.ssl.SSLContext;

import lombok.SneakyThrows;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class SocketLink extends WebSocketServer {
    private ArrayBlockingQueue receivedMessages;
    private WebSocket channel;
    private InetSocketAddress remoteAddress;
    private ServerMarker listener;

    @SneakyThrows
    public SocketLink(ServerMarker listener, int port, SslConfig sslConfig) {
        super(new InetSocketAddress(port), DECODERS, null);
        this.receivedMessages = new ArrayBlockingQueue(1024);
        this.channel = null;
        this.remoteAddress = null;
        this.listener = listener;

        if (sslConfig.isSslEnabled()) {
            SSLContext sslContext;

            if (sslConfig.isKeystoreEnabled()) {
                sslContext = NetUtils.createSslContext("TLS", null,
                        NetUtils.loadKeyStore(sslConfig.toKeystore()), sslConfig.getKeystoreAlias());
            }
            else {
                sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, null, null); // default ssl impl
            }
            this.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext));
        }
    }

    public void send(byte[] data) {
        if (channel == null) throw new WebsocketNotConnectedException();

        channel.send(data);
    }

    @Override
    public void onMessage(WebSocket channel, String message) {
       enqueue(message);
    }

    private void enqueue(Object item) {
        try {
            receivedMessages.put(item);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onClose(WebSocket channel, int code, String reason, boolean remote) {
        if (remote) {
            ((ConnectionEventHandler) listener).onDisconnect(remoteAddress);
        }
        this.channel = null;
        this.remoteAddress = null;
        // end-of-transmission marker for consumers of the queue
        enqueue("\u0004");
    }

    public void disconnect() {
        if (channel != null) {
            channel.close(CloseFrame.GOING_AWAY);
            channel = null;
        }
    }

    public InetSocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    public ArrayBlockingQueue getReceivedMessages() {
        return receivedMessages;
    }

    public boolean isConnected() {
        return channel != null;
    }

    @Override
    public void onError(WebSocket channel, Exception e) {
        ((ConnectionEventHandler) listener).reportError(e);
    }

    // only one client at a time is accepted
    @Override
    protected boolean onConnect(SelectionKey selectionKey) {
        return channel == null;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onOpen(WebSocket channel, ClientHandshake handshakeRequest) {
        this.channel = channel;
        remoteAddress = channel.getRemoteSocketAddress();
        ((ConnectionEventHandler) listener).onConnect(remoteAddress);
    }
}
