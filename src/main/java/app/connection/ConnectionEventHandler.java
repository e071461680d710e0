package app.connection;

import java.net.InetSocketAddress;
import java.nio.channels.NotYetConnectedException;

import app.device.status.NotConnectedException;
import app.device.status.NotReadyException;
import app.device.status.TransportException;

/**
 * WebSocket server data source; all reads and writes go through the single ServerStream stored at
 * channel index 0.
 */
public class ConnectionEventHandler extends ServerConnectionBase implements ServerMarker
{
   /**
    * The class type.
    */
   public static final DataSourceType TYPE = DataSourceType.WEBSOCKET_SERVER;

   /**
    * Settings for the WebSocket server.
    */
   private PortDataSource settings;

   /**
    * The actual WebSocket server.
    */
   SocketLink connection;

   /**
    * Creates a WebSocket server connection.
    * 
    * @param settings the settings to use for this connection.
    * @param listener the listener to use or <i>null</i>.
    */
   public ConnectionEventHandler(PortDataSource settings, Listener listener)
   {
      super(listener);
      this.settings = settings;
      connection = null;
      // The stream is registered at construction, so channel 0 exists even before open is called.
      this.channels.add(new ServerStream(this));
   }

   /**
    * 
    * Stops the webSocket usage by closing its stream.
    */
   @Override
   public void stop()
   {
      try
      {
         close();
      }
      catch (TransportException e)
      {}
   }

   /**
    * Returns the type of the underlying IO to which attaches the done StdIoDevice application.
    * 
    * @return {@link DataSourceType#WEBSOCKET_SERVER}
    */
   @Override
   public DataSourceType getType()
   {
      return TYPE;
   }

   /**
    * Instructs the WebSocket server to start.
    * 
    * @param bufferTimeout ignored
    * @throws TransportException if creating or starting the server fails.
    */
   @Override
   public void open(int bufferTimeout) throws TransportException
   {
      // Calling open again while a server already exists does nothing.
      if (connection == null)
      {
         TransportException ioe = null;
         try
         {
            connection = new SocketLink(this, settings.port, settings.sslConfig);
            connection.start();
         }
         catch (Exception e)
         {
            ioe = new TransportException(e);
         }
         if (ioe != null)
         {
            // On failure the server reference is cleared, so a later open builds a new one.
            connection = null;
            throw ioe;
         }
      }
   }

   /**
    * Closes the WebSocket server.
    * 
    * @throws TransportException
    */
   @Override
   public void close() throws TransportException
   {
      // Like the client close, the connection reference is cleared after stopping.
      try
      {
         if (connection != null)
         {
            connection.stop();
            connection = null;
         }
      }
      catch (Exception e)
      {
         throw new TransportException(e);
      }
   }

   /**
    * Reads some available data from the WebSocket server.
    * 
    * @param buffer data to be read
    * @param offset where to start writing it
    * @param size how many bytes to be read
    * @return the number of bytes effectively read or -1 on EOF
    * @throws TransportException in the case of the WebSocket is closed or an I/O error
    */
   @Override
   public int read(byte[] buffer, int offset, int size) throws TransportException
   {
      try
      {
         // This blocks until a message or the end-of-stream marker arrives on channel 0.
         return channels.get(0).read(buffer, offset, size);

      }
      catch (Exception e)
      {
         throw new TransportException(e);
      }
   }

   /**
    * Writes data to the WebSocket server.
    * 
    * @param buffer data to be written
    * @param offset where to start reading it
    * @param size how many bytes to write
    * @param encoding indicating whether it is a text or a binary message
    * @throws TransportException shall the server be not accepting connections or the client is disconnected.
    */
   @Override
   public void write(byte[] buffer, int offset, int size, String encoding) throws TransportException
   {
      // With no server this reports not connected; with a server but no open peer it reports not
      // ready.
      if (connection == null)
      {
         throw new NotConnectedException();
      }
      else if (!isConnected())
      {
         throw new NotReadyException();
      }
      try
      {
    	  channels.get(0).write(buffer, offset, size, encoding);

      }
      catch (org.java_websocket.exceptions.WebsocketNotConnectedException e)
      {
         throw new NotConnectedException(e);
      }
      catch (NotYetConnectedException nyce)
      {
         throw new NotConnectedException(nyce);
      }
      catch (IllegalArgumentException iae)
      {
         throw new TransportException(iae);
      }
      catch (Exception e)
      {
    	  throw new TransportException(e);
      }
   }

   /**
    * Tells the listener that a client has connected.
    * 
    * @param address the address of the client.
    */
   void onConnect(InetSocketAddress address)
   {
      notifyListener(address.toString());
   }

   /**
    * Tells the listener that the client has disconnected.
    * 
    * @param address the address of the client.
    */
   void onDisconnect(InetSocketAddress address)
   {
      sendToListener(address.toString());
   }

   /**
    * Reports an exception.
    * 
    * @param e the exception to notify.
    */
   public void reportError(Exception e)
   {
      notifyError(new TransportException(e));
   }
}
