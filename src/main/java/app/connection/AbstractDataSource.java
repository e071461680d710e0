package app.connection;

import app.device.status.TransportException;

import app.stdio.state.ConnectionState;
import comm.channel.StdIoDevice;

public abstract class AbstractDataSource
{
   /**
    * Synchronization object.
    */
   private Object lock = new Object();

   protected StreamList channels;

   /**
    * Indicates the listener to events from this data source.
    */
   private Listener listener;

   /**
    * Protected constructor.
    */
   protected AbstractDataSource()
   {
      super();
      // Every data source starts with an empty channel list; server subclasses add their stream at
      // index 0.
      this.channels = new StreamList();
      this.listener = null;
   }

   /**
    * Protected constructor.
    * 
    * @param listener the listener to use.
    */
   protected AbstractDataSource(Listener listener)
   {
      this.channels = new StreamList();
      this.listener = listener;
   }

   /**
    * Sets the listener to be used to notify data reception and connection closed events. Null listeners are allowed.
    * 
    * @param listener the listener to use or <i>null</i>.
    */
   public void setListener(Listener listener)
   {
      // All listener reads and writes hold the same lock, so a notification never sees a listener
      // being swapped halfway.
      synchronized (this.lock)
      {
         this.listener = listener;
      }
   }

   /**
    * Implemented by subclass to handle corresponding type of data source.
    * 
    * @param buffer the buffer to be used.
    * @param offset the offset at which start reading bytes.
    * @param size the maximum number of bytes that can be read.
    * @return the number of bytes finally read.
    * @throws TransportException if some other I/O error occurs.
    */
   public abstract int read(byte[] buffer, int offset, int size) throws TransportException;

   public abstract void write(byte[] buffer, int offset, int size, String encoding) throws TransportException;

   /**
    * Implemented by subclass to handle corresponding type of data source.
    * 
    * @throws TransportException if some other I/O error occurs.
    */
   public abstract void close() throws TransportException;

   public abstract void open(int bufferTimeout) throws TransportException;

   public abstract void stop();

   /**
    * Sends a notification message to the listener. This method should be called whenever data has been received.
    * 
    * @param object the object to notify.
    */
   protected void sendToListener(Object object)
   {
      synchronized (this.lock)
      {
         // A null listener silently drops the notification.
         if (this.listener != null)
         {
            ((StdIoDevice) this.listener).notifyDataReceived(object);
         }
      }
   }

   /**
    * Sends a notification message to the listener.
    * 
    * @param object the object to notify.
    */
   protected void notifyListener(Object object)
   {
      synchronized (this.lock)
      {
         if (this.listener != null)
         {
            ((StdIoDevice) this.listener).notifyObject(object);
         }
      }
   }

   /**
    * Sends an error notification to the listener.
    * 
    * @param ioe the error to notify.
    */
   protected void notifyError(TransportException ioe)
   {
      synchronized (this.lock)
      {
         if (this.listener != null)
         {
            // The error is wrapped once more before it is handed on as an object notification.
            TransportException ioex = new TransportException(ioe);
            ((StdIoDevice) this.listener).notifyObject(ioex);
         }
      }
   }

   public boolean isConnected()
   {
      // Client types are never reported as connected here; for servers, channel 0 must exist or
      // this throws NullPointerException.
      return getType().isServer() && channels.get(0).isOpen();
   }

   public boolean isServerType()
   {
      return getType().isServer();
   }

   public void closeQuietly()
   {
      try
      {
         close();
      }
      catch (TransportException e)
      {}
   }

   public abstract ConnectionState getState();

   public AbstractDataSource unwrap()
   {
      return this;
   }

   public abstract DataSourceType getType();
}
