/*
 * Keeps one process-wide instance bound to the platform's default Bluetooth adapter. It answers
 * questions about remote devices by address: whether the adapter is enabled, a device's name, its
 * bond state mapped to small integers, and a RemoteDevice wrapper for it.
 */
package bluetooth.legacy.rfcomm.client;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * The local adapter of the RFCOMM stack; it looks remote devices up on the platform adapter.
 */
public final class LocalBluetooth
{
  /**
   * Created by the first getInstance call and then kept, so the Context given on later calls has
   * no effect.
   */
  private static LocalBluetooth instance;
  private BluetoothAdapter adapter;
  
  private LocalBluetooth(Context context)
  {
    this.adapter = BluetoothAdapter.getDefaultAdapter();
  }
  
  /**
   * Synchronized so that concurrent first calls still create only one instance.
   */
  public static synchronized LocalBluetooth getInstance(Context context)
  {
    if (instance == null) {
      instance = new LocalBluetooth(context);
    }
    return instance;
  }
  
  public boolean isEnabled()
  {
    return this.adapter.isEnabled();
  }
  
  public RemoteDevice getRemoteDevice(String address)
  {
    // Builds a new BluetoothDevice2 on every call without querying the adapter.
    return new BluetoothDevice2(this, address, 0, (short) 0);
  }
  
  public String getRemoteName(String address)
  {
    return this.adapter.getRemoteDevice(address).getName();
  }
  
  /**
   * 1 when the device is bonded, 2 while bonding, 0 otherwise.
   */
  public int getConnectionState(String address)
  {
    // For example, a device in BOND_NONE falls to the default branch and gives 0.
    switch (this.adapter.getRemoteDevice(address).getBondState())
    {
      case BluetoothDevice.BOND_BONDED:
        return 1;
      case BluetoothDevice.BOND_BONDING:
        return 2;
      default:
        return 0;
    }
  }
}
