/*
 * The output counterpart of ConnectionInputStream: writes and flushes go straight to the wrapped
 * stream, and close shuts down the owner's output side before closing the stream.
 */
package bluetooth.legacy.rfcomm.client;

import java.io.IOException;
import java.io.OutputStream;

class ConnectionOutputStream
        extends OutputStream
{
  final RfcommConnection owner;
  private OutputStream stream;
  
  ConnectionOutputStream(RfcommConnection owner, OutputStream stream)
  {
    this.owner = owner;
    this.stream = stream;
  }
  
  public void
  close()
          throws IOException
  {
    // Any exception from shutdownOutput is dropped without a trace, so the close below always
    // runs.
    try
    {
      this.owner.shutdownOutput();
    }
    catch (Exception exception) {}
    this.stream.close();
  }
  
  public void
  flush()
          throws IOException
  {
    this.stream.flush();
  }
  
  public void
  write(int value)
          throws IOException
  {
    this.stream.write(value);
  }
  
  public void
  write(byte[] buffer)
          throws IOException
  {
    this.stream.write(buffer);
  }
  
  public void
  write(byte[] buffer, int offset, int length)
          throws IOException
  {
    this.stream.write(buffer, offset, length);
  }
}
