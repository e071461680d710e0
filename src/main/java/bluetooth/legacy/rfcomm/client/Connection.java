/*
 * Defines a closable link that yields byte streams. The reflection exception types are declared
 * because RfcommConnection fetches its streams through reflection.
 */
package bluetooth.legacy.rfcomm.client;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

public abstract interface Connection
{
  public abstract void close();
  
  public abstract InputStream openInputStream()
          throws IllegalAccessException, NoSuchMethodException, InvocationTargetException;
  
  public abstract OutputStream openOutputStream()
          throws IllegalAccessException, NoSuchMethodException, InvocationTargetException;
}
