/*
 * Contract for a byte channel that data sources keep in their stream list and delegate to.
 */
package app.connection;

import com.lib.comm.ConnectionException;

import java.io.IOException;

/**
 * Representation of a data channel to/from where bytes flow.
 */
public interface ByteStream
{
   /**
    * The server stream returns -1 here once it takes its end-of-stream marker.
    */
   int read(byte[] buffer, int offset, int size) throws IOException, InterruptedException;

   void close() throws Exception;

   boolean isOpen();

   void reset();

   String getName();

   void write(byte[] buffer, int offset, int size, String encoding) throws IOException;

   void send(Object data) throws ConnectionException, IOException;
}
