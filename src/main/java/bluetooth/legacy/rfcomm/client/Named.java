/*
 * Declares a single getName method for objects that expose a name.
 */
package bluetooth.legacy.rfcomm.client;

public abstract interface Named
{
  public abstract String getName();
}
