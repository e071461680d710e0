/*
 * Client side of a Bluetooth link. It asks the platform adapter source for a channel to the
 * address held in a BluetoothDataSource, connects it and keeps its input and output streams for
 * read and write. getState refines the adapter's READY state by trying to resolve the device and
 * checking pairing. open does nothing while a connection is held. close releases the streams, then
 * the connection, and clears all three fields so open can start again. read and write throw
 * NotConnectedException until open has succeeded.
 */
package app.connection;

import app.stdio.PlatformHolder;
import app.device.status.NotConnectedException;
import app.device.status.TransportException;
import app.stdio.platform.BluetoothAdapterSource;
import app.stdio.state.AdapterSource;
import app.stdio.state.ConnectionState;

import com.lib.comm.BluetoothConnection;
import com.lib.comm.ConnectionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothClientConnection extends AbstractDataSource {
    
    public static final DataSourceType type = DataSourceType.BLUETOOTH_CLIENT; 
    
    private BluetoothDataSource dataSource;
    private AdapterSource factory;
    private BluetoothConnection connection;
    private InputStream input;
    private OutputStream output;

    public BluetoothClientConnection(BluetoothDataSource dataSource) {
        super();

        this.dataSource = dataSource;
        // The adapter source is fetched once from the platform singleton. openConnection casts it
        // to BluetoothAdapterSource, so any other implementation fails there with
        // ClassCastException.
        this.factory = PlatformHolder.getInstance().getCharacteristics().getAdapterSource();
        this.connection = null;
        this.input = null;
        this.output = null;
    }

    private BluetoothConnection openConnection() throws ConnectionException {
        // A held connection is reused. Otherwise each call asks the adapter for a new channel
        // without storing it; only open stores the result.
        if (this.connection != null) {
            return this.connection;
        } else {
            BluetoothAdapterSource bas = (BluetoothAdapterSource) factory;
            String address = this.dataSource.getAddress();
            // The data source's insecure flag is passed through unchanged to the adapter.
            return bas.openChannel(address, this.dataSource.isInsecure());
        }
    }
    

    @Override
    public ConnectionState getState()
    { ConnectionState state = factory.getState();

      // Only READY is refined. A null channel or a ConnectionException gives BT_DEVICE_NOT_FOUND,
      // and an unpaired device gives BT_DEVICE_NOT_PAIRED. With no held connection, openConnection
      // is asked twice.
      if (state == ConnectionState.READY)
        try
        { if (this.openConnection() == null)
            state = ConnectionState.BT_DEVICE_NOT_FOUND;
          else if (!this.openConnection().isPaired())
            state = ConnectionState.BT_DEVICE_NOT_PAIRED;
        } 
        catch (ConnectionException e)
        { state = ConnectionState.BT_DEVICE_NOT_FOUND;
        }
        
      return state;
    }

    @Override
    public void open(int timeout) throws TransportException {
        // The guard makes repeated open calls harmless while a connection is held.
        if (this.connection == null) {
            try {
                this.connection = this.openConnection();
                this.connection.connect();

                this.input = connection.openInputStream();
                this.output = connection.openOutputStream();

            } catch(Exception e) {
                // Any failure while opening, connecting or opening streams clears all three
                // fields, so the next open retries from scratch. The cause is wrapped in
                // TransportException.
                this.connection = null;
                this.input = null;
                this.output = null;

                throw new TransportException(e);
            }
        }
    }

    @Override
    public void stop() {
        try {
            // stop is close with any TransportException discarded.
            close();
        } catch (TransportException te) {
            // ignore
        }
    }

    @Override
    public DataSourceType getType() {
        return type;
    }

    @Override
    public void close() throws TransportException {
        if (this.connection != null) {
            Throwable excp = null;

            try {
                // Stream close failures are only printed. Only a failure from closing the
                // connection itself is reported to the caller.
                this.input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                this.connection.close();
            } catch (Exception e) {
                excp = e;
            }

            // The fields are cleared before any throw, so the object can be opened again even when
            // close failed.
            this.connection = null;
            this.input = null;
            this.output = null;

            if (excp != null) {
                throw new TransportException(excp);
            }
        }
   }
        
    @Override
    public int read(byte[] buffer, int offset, int sizeToRead) throws TransportException {
        if (this.input == null) {
            throw new NotConnectedException();
        } else {
            try {
                // Returns the byte count, or -1 at end of stream as InputStream does. An
                // IOException goes through TransportException.wrap; anything else is wrapped
                // directly.
                return this.input.read(buffer, offset, sizeToRead);
            } catch (IOException e) {
                throw TransportException.wrap(e);
            } catch (Throwable t) {
                throw new TransportException(t);
            }
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length, String addExtras) throws TransportException {
        if (this.output == null) {
            throw new NotConnectedException();
        } else {
            try {
                this.output.write(buffer, offset, length);
            } catch (IOException e) {
                throw TransportException.wrap(e);
            } catch (Throwable t) {
                throw new TransportException(t);
            }
        }
    }
}
