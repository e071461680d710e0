/*
 * Treats the most recent sender on a UDP server socket as the one connected peer. Each read
 * receives a datagram on the server's shared socket. When the sender's address or port differs
 * from the stored one, the channel reports the old peer gone and the new peer arrived through the
 * server's listener calls. Writes go to the last peer seen. close and reset only forget the peer;
 * the socket itself belongs to UdpServerConnection.
 */
package app.connection;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

class UdpChannel implements ByteStream {

    final UdpServerConnection server;

    private InetAddress address;
    private int port;


    //---------------------------------------------------------
    public UdpChannel(UdpServerConnection server)
    { super();

      this.server = server;
      this.reset();
    }
    
    
    //-----------------------------------------------------------------------------
    /**
     * @see ByteStream#read
     */
    @Override
    public int read(byte[] buffer, int start, int size) throws IOException
    { DatagramPacket dp = new DatagramPacket(buffer, start, size);
      // receive blocks until a datagram arrives and fills buffer from index start, for at most
      // size bytes.
      this.server.socket.receive(dp);

      // if a new UDP "connection" ...
      if (this.address == null || !this.address.equals(dp.getAddress()) || this.port != dp.getPort())
      { // if we had a UDP "connection" then delete it ...
        if (this.address != null)
          this.server.sendToListener(this.getName());

        // store the "new" IP address and port
        this.address = dp.getAddress();
        this.port = dp.getPort();

        // notify
        this.server.notifyListener(this.getName());
      }

      // Returns the received length. A datagram larger than size is cut to size, and the rest of
      // it is discarded by the socket.
      return dp.getLength();
    }
    
    
    //-----------------------------------------------------------------------------
    /**
     * @see ByteStream#close
     */
    @Override
    public void close()
    {
      this.reset();
    }


    @Override
    public boolean isOpen()
    { return this.address != null;
    }


    @Override
    public void reset()
    { this.address = null;
      this.port = 0;
    }


    @Override
    public void write(byte[] buffer, int start, int size, String address) throws IOException
    { // prepare the output packet
      // The destination is the last sender recorded by read.
      DatagramPacket dp = new DatagramPacket(buffer, start, size, this.address, this.port);

      // and send it
      this.server.socket.send(dp);
    }
    

    //---------------------------------------------------------
    /*
     * @see ByteStream#send
     */
    @Override
    public void send(Object message)
    { // move along
    }


    @Override
    public String getName()
    { return this.address != null  ?  this.address.toString() + ":" + this.port  :  null;
     }
}
