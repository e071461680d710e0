/*
 * Callback interface with one method for finished pairing and one for a PIN request.
 */
package bluetooth.legacy.rfcomm.client;

/**
 * Told by a RemoteDevice when pairing has finished or a PIN is wanted.
 */
public abstract interface PairingCallback
{
  public abstract void onPaired();
  
  public abstract void onPinRequested();
}
