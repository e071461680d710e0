/*
 * Opens a client RFCOMM link through the android.bluetooth.RfcommSocket class, loaded by name. The
 * constructor creates that socket and connects it to the device's address and channel, failing
 * with a ChannelException. Streams are wrapped lazily, once each, in ConnectionInputStream and
 * ConnectionOutputStream, whose close calls come back to shutdownInput and shutdownOutput here.
 * close shuts down both streams, destroys the socket and removes this connection from the device's
 * channel table, so the device's next openConnection for that channel builds a new one.
 */
package bluetooth.legacy.rfcomm.client;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class RfcommConnection
        implements Connection {
    private int channel;
    private Class socketClass;
    private Object socket;
    private BluetoothDevice2 device;
    private ConnectionInputStream inputStream;
    private ConnectionOutputStream outputStream;

    RfcommConnection(LocalBluetooth bluetooth, final BluetoothDevice2 device, int channel) {
        try {
            // Only positive channels are accepted; for example, channel 0 fails here before any
            // log line or socket is created.
            if (channel <= 0) {
                throw new ChannelException("Channel must be > 0!");
            }
            Log.d("LocalBluetoothDevice", "creating new client BluetoothSocket for " + device.address + " on port " + channel);
            this.device = device;
            this.channel = channel;
            // The hidden RfcommSocket class is reached through reflection
            try {
                this.socketClass = Class.forName("android.bluetooth.RfcommSocket");
                this.socket = this.socketClass.newInstance();
                this.socketClass.getMethod("create").invoke(this.socket);
            } catch (Throwable error) {
                throw new ChannelException(error);
            }
            try {
                // connect returns a boxed Boolean, and false becomes a ChannelException. The catch
                // below wraps that exception again, so callers see it as the cause.
                if (!((Boolean) this.socketClass.getMethod("connect", new Class[]{String.class, Integer.TYPE}).invoke(this.socket, this.device.address, this.channel)).booleanValue()) {
                    throw new ChannelException("Can't connect to device " + device.address);
                }
            } catch (Throwable error) {
                // The socket already exists at this point, so it is destroyed before rethrowing; a
                // failure while destroying is ignored.
                try {
                    this.socketClass.getMethod("destroy").invoke(this.socket);
                } catch (Exception ignored) {
                }
                throw new ChannelException(error);
            }
        } catch (Throwable thrown) {
            // sneakyThrow rethrows the ChannelException unchanged even though the constructor
            // declares no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void close() {
        Log.d("BluetoothSocket", "Closing socket to " + this.device.address + " on port " + this.channel);
        // Closing each stream also triggers its matching shutdown call; errors are ignored so the
        // socket is still destroyed.
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            } catch (Exception ignored) {
            }
        }
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            } catch (Exception ignored) {
            }
        }
        try {
            this.socketClass.getMethod("destroy").invoke(this.socket);
            // This removal shares a try with destroy, so it is skipped if destroy throws.
            this.device.sockets.remove(new Integer(this.channel));
        } catch (Exception ignored) {
        }
    }

    @Override
    public InputStream openInputStream()
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The wrapper is built on the first call, and the same object is returned on every later
        // call.
        if (this.inputStream == null) {
            Object rawStream = this.socketClass.getMethod("getInputStream").invoke(this.socket);
            this.inputStream = new ConnectionInputStream(this, (InputStream) rawStream);
        }
        return this.inputStream;
    }

    @Override
    public OutputStream openOutputStream()
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        if (this.outputStream == null) {
            Object rawStream = this.socketClass.getMethod("getOutputStream").invoke(this.socket);
            this.outputStream = new ConnectionOutputStream(this, (OutputStream) rawStream);
        }
        return this.outputStream;
    }

    final void shutdownInput() {
        try {
            // Any error here, including a missing method, is swallowed.
            Method connect = this.socketClass.getMethod("shutdownInput", new Class[0]);
            connect.invoke(this.socket);
        } catch (Exception exception) {
        }
    }

    final void shutdownOutput() {
        try {
            Method connect = this.socketClass.getMethod("shutdownOutput", new Class[0]);
            connect.invoke(this.socket);
        } catch (Exception exception) {
        }
    }

    // Passes a checked exception on without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at run time. At the call site T is
        // inferred as RuntimeException, and the return type exists only so callers can write
        // throw.
        throw (T) thrown;
    }
}
