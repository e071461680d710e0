/*
 * Wraps one accepted Bluetooth socket as a ByteStream. send() takes a BluetoothServer, calls
 * accept() on it and opens the input and output streams of the returned socket. read and write
 * then pass straight through to those streams. isOpen and getName depend only on the socket being
 * non-null. close releases the streams and the socket, then reset clears all three fields so a
 * later send can accept a new peer.
 */
package app.connection;

import com.lib.comm.BluetoothSocket2;
import com.lib.comm.ConnectionException;

import comm.bluetooth.android.BluetoothServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class BluetoothChannel implements ByteStream
{
    private BluetoothSocket2 socket;
    private InputStream input;
    private OutputStream output;


    //---------------------------------------------------------
    public BluetoothChannel(BluetoothServerConnection server)
    { super();

      this.reset();
    }


    @Override
    public boolean isOpen()
    { return this.socket != null;
    }


    @Override
    public void reset()
    { this.socket = null;
      this.input = null;
      this.output = null;
    }



    //---------------------------------------------------------
    /*
     * @see ByteStream#close
     */
    @Override
    public void close() throws Exception
    { if (this.socket != null)
      { Exception e0 = null;

        // Stream close failures are only printed, so the socket close below still runs. Only a
        // socket close failure is rethrown, and only after reset has cleared the fields.
        try { this.input.close(); } catch (Throwable e) { e.printStackTrace(); } ;
        try { this.output.close(); } catch (Throwable e) { e.printStackTrace(); } ;
        try { this.socket.close(); } catch (Exception e) { e0 = e; } ;

        // reset the socket, etc.
        this.reset();

        // "propagate" the exception
        if (e0 != null) throw  e0;
      }
    }


    @Override
    public int read(byte[] buffer, int start, int size) throws IOException
    { return this.input.read(buffer, start, size);
    }
    
    
    @Override
    public void write(byte[] buffer, int start, int size, String channel) throws IOException
    { this.output.write(buffer, start, size);
      // Each write is flushed, so the bytes are handed to the socket before the call returns.
      this.output.flush();
    }

    
    @Override
    public void send(Object message) throws ConnectionException
    {  this.socket = ((BluetoothServer) message).accept();
       // When accept returns null, the streams are not opened and isOpen stays false.
       if (this.socket != null)
       {
         this.input = this.socket.openInputStream();
         this.output = this.socket.openOutputStream();
       }
    }


    @Override
    public String getName()
    {
      // A connected peer gives a name such as "MyDevice [address]"; with no socket the result is
      // null.
      return this.socket != null ? this.socket.getName() + " [" + this.socket.getAddress() + "]"  :  null;
    }
}
