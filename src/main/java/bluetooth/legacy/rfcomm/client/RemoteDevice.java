/*
 * Interface for a remote device known by its address, with its pairing state, a pairing callback
 * hook and channel connections.
 */
package bluetooth.legacy.rfcomm.client;

/**
 * A remote device of the RFCOMM stack, made by LocalBluetooth.
 */
public abstract interface RemoteDevice
        extends Named
{
  public abstract String getAddress();
  
  public abstract boolean isPaired();
  
  public abstract void setPairingCallback(PairingCallback callback);
  
  public abstract Connection openConnection(int channel);
}
