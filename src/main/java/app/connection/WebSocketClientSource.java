package app.connection;

import app.device.status.ErrorType;
import app.device.status.NotConnectedException;
import app.device.status.TransportException;

import java.nio.channels.NotYetConnectedException;
import java.util.Arrays;

public class WebSocketClientSource extends ClientConnectionBase implements ClientMarker
{
   /**
    * The class type.
    */
   public static final DataSourceType TYPE = DataSourceType.WEBSOCKET_CLIENT;

   /**
    * WebSocket client settings.
    */
   protected WebSocketClientSettings settings;
   /**
    * The actual WebSocket client.
    */
   protected WebSocketClient connection;
   /**
    * The part of a message that did not fit the last read.
    */
   private byte[] pending;

   /**
    * Creates a WebSocket client connection.
    * 
    * @param settings the configuration
    * @param listener Optional callback
    */
   public WebSocketClientSource(WebSocketClientSettings settings, Listener listener)
   {
      super(listener);
      this.settings = settings;
      connection = null;
   }

   /**
    * Instructs the WebSocket client to connect.
    * 
    * @throws TransportException on connection problems
    */
   @Override
   public void open(int bufferTimeout) throws TransportException
   {
      if (connection == null)
      {
         TransportException ioe = null;
         try
         {
        	connection = new WebSocketClient(this, settings.host, settings.port, settings.getSettings());
            if (!connection.connectBlocking())
            {
               ioe = new TransportException(ErrorType.FAILED);
            }
         }
         catch (Exception e)
         {
            ioe = new TransportException(e);
         }
         if (ioe != null)
         {
            connection = null;
            throw ioe;
         }
      }
   }

   /**
    * Closes quietly the WebSocket client connection.
    */
   @Override
   public void stop()
   {
      try { close(); } catch (TransportException e) {}
   }

   /**
    * Returns the type of the underlying IO to which attaches the done StdIoDevice application.
    * 
    * @return {@link DataSourceType#WEBSOCKET_CLIENT}
    */
   @Override
   public DataSourceType getType()
   {
      return TYPE;
   }

   /**
    * Closes the WebSocket connection.
    * 
    * @throws TransportException if closing fails.
    */
   @Override
   public void close() throws TransportException
   {
      if (connection != null)
      {
         connection.close();
         connection = null;
      }
   }

   /**
    * Reads the next received message from the WebSocket.
    * 
    * @param buffer A preallocated byte array.
    * @param offset Offset in <i>buffer</i> at which to start writing data.
    * @param length Maximum number of bytes to read. (max)
    * @return Number of bytes of data read, or -1 if the end of stream has been reached.
    * @throws TransportException if reading fails.
    */
   @Override
   public int read(byte[] buffer, int offset, int length) throws TransportException
   {
      try
      {
    	// TODO Wait Forever?
    	String data = pending != null ? null : (String) connection.getQueue().take();
    	
	    if (data != null && data.equals("\u0004"))
	    {
	    	return -1;
	    }
    	
    	byte[] bytes = data == null ? pending : data.getBytes();
    	pending = null;
    	int len = bytes.length;
    	if (len > length)
    	{
    		pending = Arrays.copyOfRange(bytes, length, len);
    		len = length;
    	}
        System.arraycopy(bytes, 0, buffer, offset, len);   
        // Read returning successfully
        return len;

      }
      catch (InterruptedException e)
      {
    	  throw new TransportException(e);
      }
      catch (IndexOutOfBoundsException e)
      {
         throw new TransportException(e);
      }
      catch (Exception e)
      {
         throw new TransportException(e);
      }
   }

   /**
    * Writes data to the WebSocket.
    * 
    * @param buffer data to be written
    * @param offset where to start reading it
    * @param size how many bytes to write
    * @param encoding indicating whether it is a text or a binary message
    * @throws TransportException if a socket error occurs while writing data.
    */
   @Override
   public void write(byte[] buffer, int offset, int size, String encoding) throws TransportException
   {
      size += offset;
      try 
      {
      	// TODO See if it's possible to change this to avoid copy
        byte[] msgBytes = Arrays.copyOfRange(buffer, offset, size);
        connection.send(msgBytes);
      }
      catch (org.java_websocket.exceptions.WebsocketNotConnectedException nyc)
      {
    	  throw new NotConnectedException(nyc);
      }
      catch (NotYetConnectedException e)
      {
    	  throw new NotConnectedException(e);
      }
      catch (Exception e)
      {
    	  throw new TransportException(e);
      }
   }

   /**
    * Reports an exception.
    * 
    * @param x the exception
    */
   public void reportError(Exception x)
   {
	   notifyError(new TransportException(x));
   }
}
