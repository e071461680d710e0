/*
 * Represents one remote Bluetooth device by address and hands out RFCOMM connections to it. Each
 * connection is cached by channel in the sockets table, so repeated openConnection calls for a
 * channel return the same RfcommConnection until that connection's close removes it. The name is
 * fetched lazily from the local adapter and cached, while pairing state is read from the adapter
 * on every call. A stored PairingCallback is fired through the package-level cancelListener and
 * releaseListener.
 */
package bluetooth.legacy.rfcomm.client;

import java.util.Hashtable;

final class BluetoothDevice2
        implements RemoteDevice {
    final LocalBluetooth bluetooth;
    String address;
    Hashtable sockets;
    private PairingCallback listener;
    private String name;

    BluetoothDevice2(LocalBluetooth bluetooth, String address, int code, short numChannels) {
        this.bluetooth = bluetooth;
        this.sockets = new Hashtable();
        new Hashtable();
        this.address = address;
    }

    /**
     * Calls onPinRequested on the callback, if one is set, and swallows whatever it throws.
     */
    void cancelListener() {
        try {
            if (this.listener != null) {
                this.listener.onPinRequested();
            }
        } catch (Exception exception) {
        }
    }

    @Override
    public String getAddress() {
        return this.address;
    }

    @Override
    public Connection openConnection(int channel) {
        // Integer keys compare by value, so a fresh box for the same channel still finds the
        // existing entry.
        Integer key = new Integer(channel);
        if (this.sockets.containsKey(key)) {
            return (RfcommConnection) this.sockets.get(key);
        }
        // If the constructor throws, nothing is put in the table.
        RfcommConnection connection = new RfcommConnection(this.bluetooth, this, channel);
        this.sockets.put(key, connection);
        return connection;
    }

    @Override
    public String getName() {
        // A failed lookup or a null result leaves name null, so the next call asks the adapter
        // again.
        if (this.name == null) {
            try {
                this.name = this.bluetooth.getRemoteName(this.address);
            } catch (Exception exception) {
            }
        }
        return this.name;
    }

    @Override
    public boolean isPaired() {
        try {
            // State 1 counts as paired; 0, 2, any other value or an exception all give false.
            switch (this.bluetooth.getConnectionState(this.address)) {
                case 1:
                    return true;
                case 0:
                case 2:
                    return false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike cancelListener, an exception thrown by onPaired reaches the caller.
     */
    void releaseListener() {
        if (this.listener != null) {
            this.listener.onPaired();
        }
    }

    @Override
    public void setPairingCallback(PairingCallback listener) {
        this.listener = listener;
    }

    void setChannelLimit(short numChannels) {
    }

    /**
     * Overwrites the cached name, so getName no longer queries the adapter unless this is given
     * null.
     */
    void setName(String name) {
        this.name = name;
    }
}
