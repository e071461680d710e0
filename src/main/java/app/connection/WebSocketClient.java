package app.connection;

import android.os.Build;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import com.milerio.android.net.NetUtils;

import org.java_websocket.handshake.ServerHandshake;

public class WebSocketClient extends org.java_websocket.client.WebSocketClient
{
   private ClientMarker owner;

   private ArrayBlockingQueue queue = new ArrayBlockingQueue(1024);

   public WebSocketClient(ClientMarker parent, String host, int port, SslConfig sslSettings)
         throws Exception
   {
      super(new URI((sslSettings.isSslEnabled() ? "wss://" : "ws://") + host + ":" + port));

      this.owner = parent;

      // in case of SSL enabled
      if (sslSettings.isSslEnabled())
      {
         SSLContext ctx;
         if (sslSettings.isKeystoreEnabled())
         {
            ctx = NetUtils.createSslContext("TLS", null, NetUtils.loadKeyStore(sslSettings.toKeystore()),
                  sslSettings.getKeystoreAlias());
         }
         else
         { // create a "TLS" SSL Socket connection
            ctx = SSLContext.getInstance("TLS");
            ctx.init(null, null, null);
         }

         // get the ssl socket factory
         SSLSocketFactory factory = ctx.getSocketFactory();

         // get the ssl socket
         SSLSocket socket = (SSLSocket) factory.createSocket();

         // enable the correct list os ssl protocols
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
         {
            Set protocolSet = new HashSet(Arrays.asList(ctx.getSupportedSSLParameters().getProtocols()));
            List sslEnabledProtocols = new ArrayList();
            if (protocolSet.contains("TLSv1"))
               sslEnabledProtocols.add("TLSv1");
            if (protocolSet.contains("TLSv1.1"))
               sslEnabledProtocols.add("TLSv1.1");
            if (protocolSet.contains("TLSv1.2"))
               sslEnabledProtocols.add("TLSv1.2");

            if (sslEnabledProtocols.size() <= 1)
               sslEnabledProtocols.add(0, "SSLv3"); // "SSLv3" as a last resource
            socket.setEnabledProtocols((String[]) sslEnabledProtocols.toArray(new String[] {}));
         }

         // set the ssl socket to the websocket
         setSocket(socket);
      }
   }

   @Override
   public void onOpen(ServerHandshake handshake)
   {
   }

   /**
    * This method will be called by the Websocket library when a message is received
    */
   @Override
   public void onMessage(String data)
   {
      enqueue(data);
   }

   private void enqueue(Object item)
   {
      try
      {
         queue.put(item);
      }
      catch (InterruptedException e)
      {
         Thread.currentThread().interrupt();
      }
   }

   /**
    * Returns the internal queue containing incoming messages
    * 
    * @return the websocket messages queue
    */
   public ArrayBlockingQueue getQueue()
   {
      return this.queue;
   }

   @Override
   public void onClose(int code, String reason, boolean remote)
   {
      // end-of-stream marker for readers
      enqueue("\u0004");
   }

   @Override
   public void onError(Exception x)
   {
      ((WebSocketClientSource) owner).reportError(x);
   }
}
