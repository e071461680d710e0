/*
 * Wraps a socket's input stream so that closing it first asks the owning RfcommConnection to shut
 * down its input side and then closes the wrapped stream. Every other call passes straight
 * through.
 */
package bluetooth.legacy.rfcomm.client;

import java.io.IOException;
import java.io.InputStream;

class ConnectionInputStream
        extends InputStream
{
  final RfcommConnection owner;
  private InputStream stream;
  
  public
  ConnectionInputStream(RfcommConnection owner, InputStream stream)
  {
    this.owner = owner;
    this.stream = stream;
  }
  
  public int
  available()
          throws IOException
  {
    return this.stream.available();
  }
  
  public void
  close()
          throws IOException
  {
    // A failure in shutdownInput is printed and ignored, so the wrapped stream still closes; an
    // IOException from that close does reach the caller.
    try
    {
      this.owner.shutdownInput();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    this.stream.close();
  }
  
  public void
  mark(int npt)
  {
    this.stream.mark(npt);
  }
  
  public boolean
  markSupported()
  {
    return this.stream.markSupported();
  }
  
  public int
  read()
          throws IOException
  {
    return this.stream.read();
  }
  
  public int
  read(byte[] buffer)
          throws IOException
  {
    return this.stream.read(buffer);
  }
  
  public int
  read(byte[] buffer, int offset, int length)
          throws IOException
  {
    return this.stream.read(buffer, offset, length);
  }
  
  public synchronized void
  reset()
          throws IOException
  {
    this.stream.reset();
  }
  
  public long
  skip(long count)
          throws IOException
  {
    return this.stream.skip(count);
  }
}
