/*
 * A checked exception built from either a message or a wrapped cause.
 */
package bluetooth.legacy.rfcomm.client;

public class ChannelException
        extends Exception
{
  public ChannelException(Throwable cause)
  {
    super(cause);
  }
  
  public ChannelException(String s) {
    super(s);
  }
}
