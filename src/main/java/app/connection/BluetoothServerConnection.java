package app.connection;

import app.stdio.PlatformHolder;
import app.device.status.ErrorType;
import app.device.status.NotConnectedException;
import app.device.status.NotReadyException;
import app.device.status.TransportException;
import app.stdio.platform.BluetoothAdapterSource;
import app.stdio.state.AdapterSource;
import app.stdio.state.ConnectionState;

import com.lib.comm.BluetoothServerSocket2;

import comm.bluetooth.android.BluetoothServer;

import java.io.IOException;

//-----     BLUETOOTH SERVER     --------
public class BluetoothServerConnection extends AbstractDataSource
{ public static final DataSourceType type = DataSourceType.BLUETOOTH_SERVER;
    
    private SppDataSource dataSource;
    private AdapterSource factory;

    // be sure to close this
    private BluetoothServerSocket2 serverSocket;

    public BluetoothServerConnection(SppDataSource dataSource, Listener listener)
    { super(listener);

      this.dataSource = dataSource;
      this.factory = PlatformHolder.getInstance().getCharacteristics().getAdapterSource();
      this.serverSocket = null;

      // A single channel; only one client is served at a time.
      this.channels.add(new BluetoothChannel(this));
    }


    @Override
    public void open(int timeout) throws TransportException
    { if (this.serverSocket == null)
      { TransportException te = null;

        try
        { // reset the server connection
          this.channels.get(0).reset();

          BluetoothAdapterSource bas = (BluetoothAdapterSource)this.factory;

          this.serverSocket = bas.openSession(this.dataSource.getServiceName());
        }
        catch (Throwable t)
        { te = new TransportException(t);
        }

        // if a problem occurred ... clear the server socket and throw
        if (te != null)
        { this.serverSocket = null;

          throw te;
        }
      }
    }


    @Override
    public void stop()
    { try { this.close(); } catch (TransportException te) {}
    }


    @Override
    public DataSourceType getType()
    { return type;
    }

    @Override
    public ConnectionState getState()
    { return this.factory.getState();
    }


    /**
     * The channel is closed without notifying the listener; an error closing the server socket
     * replaces an earlier channel error, which is printed first.
     */
    @Override
    public void close() throws TransportException
    { try
      { // close the current channel ...
        Throwable th = this.closeChannel(false);

        // close the server socket (and remember to close it as it consumes resources)
        BluetoothServerSocket2 ss = this.serverSocket;
        if (ss != null)
        { try { ((BluetoothServer)ss).close(); }
          catch (Throwable t)
          { if (th != null) th.printStackTrace();
            th = t;
          }
        }

        this.serverSocket = null;

        // propagate any exception
        if (th != null) throw new TransportException(th);
      }
      catch (Exception e) { throw new TransportException(e); }
    }


    /**
     * When info is true the listener hears the channel name before the channel closes, while the
     * name is still known.
     */
    private Exception closeChannel(boolean info)
    { Exception ex = null;

      try
      { ByteStream channel  = this.channels.get(0);

        // if closing a channel then tell the listener
        if (info)
          this.sendToListener(channel.getName());

        // close the channel ...
        channel.close();
      }
      catch (Exception e) { ex = e; }

      return ex;
    }


    /**
     * On first use this blocks in accept until a client connects, then notifies the listener.
     */
    @Override
    public int read(byte[] buffer, int offset, int sizeToRead) throws TransportException
    { int size = -1;
      TransportException te = null;

      // if no channel then got the server socket and get the 
      // specified channel, which will block until connection is made
      try
      { // check if the server socket has a channel (connection)
        ByteStream channel = this.channels.get(0);

        if (!channel.isOpen())
        { // get the one and only channel and tell the listener about it 
          channel.send(this.serverSocket);
          this.notifyListener(channel.getName());
        }

        // get the correct dataSource and read data...
        size = channel.read(buffer, offset, sizeToRead);

        // if end-of-stream reached, then show a disconnect
        if (size < 0)
          this.closeChannel(true);
      }
      catch (IOException e)
      { // an IOException whose message mentions "-1" is treated as end-of-stream
        String message = e.getMessage();
        // Messages containing "-1" are treated as a clean disconnect, returning -1 instead of
        // throwing.
        if (message != null && message.indexOf("-1") >= 0)
        { this.closeChannel(true);

          return size;
        }
        else
          te = new TransportException(ErrorType.IO_ERROR, e);
      }
      catch (Throwable t) { te = new TransportException(t); }

      // tell the listener that the channel has gone
      if (te != null)
      { this.closeChannel(true);

        throw te;
      }

      return size;
    }


    @Override
    public void write(byte[] buffer, int offset, int length, String addExtras) throws TransportException
    {
      // Writing needs both the server socket and a connected client.
      if (this.serverSocket == null)
        throw new NotConnectedException();

      if (!isConnected())
        throw new NotReadyException();

      try
      { ByteStream channel = this.channels.get(0);

        channel.write(buffer, offset, length, addExtras);
      }
      catch (IOException e)
      { throw new TransportException(ErrorType.IO_ERROR, e);
      }
      catch (Throwable t)
      { throw new TransportException(t);
      }
    }
}
