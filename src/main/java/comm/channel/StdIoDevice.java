/*
 * Runs one I/O device: it builds a connection object for the configured data source type, then
 * drives it through four worker objects (Connector, DataReader, DataWriter and the assembly
 * Channel) that report back through the listener interfaces it implements. start validates and
 * moves to STARTING and runs the connector; callbacks such as setActive, open, halt and the
 * failure handlers then move the state between STARTED, RECONNECTING, ERROR and STOPPED. Incoming
 * bytes go either through the assembly Channel or straight into dataBuffer, from which
 * fetchNextPacket takes one packet at a time. State is guarded by the object's monitor, while the
 * CallbackDispatcher is guarded by listener_lock; every callback checks for a null listener, which
 * dispose relies on.
 */
package comm.channel;

import app.stdio.OverflowQueue;
import app.connection.AbstractDataSource;
import app.connection.BluetoothClientConnection;
import app.connection.BluetoothDataSource;
import app.connection.BluetoothServerConnection;
import app.connection.ConnectionEventHandler;
import app.connection.DataSource;
import app.connection.DataSourceType;
import app.connection.HttpClientSource;
import app.connection.HttpDataSource;
import app.connection.Listener;
import app.connection.PortDataSource;
import app.connection.SppDataSource;
import app.connection.TcpClientConnection;
import app.connection.TcpClientDataSource;
import app.connection.TcpServerConnection;
import app.connection.TcpServerDataSource;
import app.connection.UdpClientConnection;
import app.connection.UdpClientDataSource;
import app.connection.UdpServerConnection;
import app.connection.UdpServerDataSource;
import app.connection.WebSocketClientSettings;
import app.connection.WebSocketClientSource;
import app.device.status.StatusException;
import app.device.status.ErrorOrigin;
import app.device.status.ErrorCategory;
import app.device.status.DeviceNotConfiguredException;
import app.device.status.DeviceNotStartedException;
import app.device.status.DeviceNotStoppedException;
import app.device.status.NoClientResultException;
import app.device.status.CombinedException;
import app.device.status.TransportException;
import app.stdio.state.ConnectionState;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;
import com.milerio.stdio.android.service.CallbackDispatcher;

import java.util.Arrays;

public class StdIoDevice implements Listener, ConnectorListener, ReaderListener, WriterListener, DataSink {
    private static final Logger log = LoggerRegistry.getLogger("StdIO Device");
    /**
     * Guards only the listener field, separately from the object monitor that protects state, so
     * callbacks can be sent from unsynchronized methods too.
     */
    private Object listener_lock = new Object();

    private int deviceId;
    private DeviceSettings settings;
    private AbstractDataSource dataSource;
    private DeviceState state;
    protected CallbackDispatcher listener;
    /**
     * Queue of received packets bounded by the settings' overflow policy and capacity; filled by
     * processReceivedData, drained by fetchNextPacket, cleared by halt and resumeReading.
     */
    private OverflowQueue dataBuffer;
    private Connector connectThread;
    private DataReader readThread;
    private DataWriter writeThread;
    private Channel dataAssemblyThread;

    /**
     * Rejects null settings or listener with IllegalArgumentException and missing data source
     * settings with NullPointerException before any worker is created.
     */
    public StdIoDevice(int deviceId, DeviceSettings settings, CallbackDispatcher listener) {
        log.warn("create device");
        if (settings == null) {
            throw new IllegalArgumentException("No settings!");
        } else if (listener == null) {
            throw new IllegalArgumentException("No listener!");
        }

        this.deviceId = deviceId;
        this.settings = settings;

        DataSource dataSourceSettings = settings.getDataSourceSettings();
        if (dataSourceSettings == null) {
            throw new NullPointerException("No data source settings!");
        }

        // The branch is chosen by the type's ordinal, so it depends on DataSourceType's
        // declaration order; each cast must match the settings class produced for that position or
        // it throws ClassCastException. The server, WebSocket and port connections are also given
        // this device as their listener.
        switch (dataSourceSettings.getType().ordinal()) {
            case 0:
                dataSource = new BluetoothClientConnection((BluetoothDataSource) dataSourceSettings);
                break;
            case 1:
                dataSource = new BluetoothServerConnection((SppDataSource) dataSourceSettings, this);
                break;
            case 2:
                dataSource = new HttpClientSource((HttpDataSource) dataSourceSettings);
                break;
            case 3:
                dataSource = new TcpClientConnection((TcpClientDataSource) dataSourceSettings);
                break;
            case 4:
                dataSource = new TcpServerConnection((TcpServerDataSource) dataSourceSettings, this);
                break;
            case 5:
                dataSource = new UdpClientConnection((UdpClientDataSource) dataSourceSettings);
                break;
            case 6:
                dataSource = new UdpServerConnection((UdpServerDataSource) dataSourceSettings, this);
                break;
            case 7:
                dataSource = new WebSocketClientSource((WebSocketClientSettings) dataSourceSettings, this);
                break;
            case 8:
                dataSource = new ConnectionEventHandler((PortDataSource) dataSourceSettings, this);
                break;
            default:
                throw new EnumConstantNotPresentException(DataSourceType.class, "Unknown data source type!");
        }

        // Starting in STOPPED lets the first start pass canStart.
        this.state = DeviceState.STOPPED;
        this.listener = listener;
        this.dataBuffer = new OverflowQueue(this.settings.getReadBufferPolicy(), this.settings.getReadBufferCapacity());

        // The four workers are created once here and reused across every start and stop cycle;
        // each gets the device name.
        connectThread = new Connector(this, dataSource, settings.getConnectTimeout(), settings.getName());
        readThread = new DataReader(this, dataSource, settings.getName());
        writeThread = new DataWriter(this, dataSource, settings.getName());
        dataAssemblyThread = new Channel(this, settings, settings.getName());
    }

    /**
     * Stops the running workers, or settles the state to STOPPED when none of the connector,
     * reader or assembly channel is running; with connectThreadOnly true the connector is left
     * running.
     */
    private synchronized void stopAllThreads(boolean connectThreadOnly) {
        log.warn("stop all threads");
        // After dispose these references are null, which turns this into a no-op.
        if (connectThread == null || readThread == null || dataAssemblyThread == null) {
            return;
        }
        if (connectThread.isRunning() || readThread.isRunning() || dataAssemblyThread.isRunning()) {
            if (!connectThreadOnly) {
                connectThread.stop();
            }
            // The writer is stopped alongside but is not part of the running check above; the
            // assembly channel is stopped only when assembly is active.
            readThread.stop();
            writeThread.stop();
            if (settings.isDataAssemblyActive()) {
                dataAssemblyThread.stop();
            }
        } else {
            // An ERROR state is kept so the failure stays visible; any other state becomes
            // STOPPED.
            if (getState() != DeviceState.ERROR) {
                setState(DeviceState.STOPPED);
            }
        }
    }

    @Override
    public void onDestroy() {
        // not implemented!
    }

    /**
     * Detaches every listener before stopping, so the state changes made by stop reach no
     * callback; a DeviceNotStartedException just means the device was not in a started state and
     * is ignored.
     */
    public void dispose() {
        log.warn("dispose device name: " + getSettings().getName());
        dataSource.setListener(null);
        setListener(null);
        connectThread.setListener(null);
        readThread.setListener(null);
        writeThread.setListener(null);
        dataAssemblyThread.setListener(null);

        try {
            this.stop();
        } catch (DeviceNotStartedException e) {
        }

        // With these references null, stopAllThreads and the null-checked parts of halt do nothing
        // on a disposed device.
        connectThread = null;
        readThread = null;
        writeThread = null;
        dataAssemblyThread = null;
        dataSource.stop();
        dataSource = null;
        settings = null;
        dataBuffer = null;
    }

    public DeviceSettings getSettings() {
        return settings;
    }

    public synchronized DeviceState getState() {
        return state;
    }

    /**
     * Ignored before a state exists and while STOPPING or STOPPED; otherwise the listener hears
     * onDeviceOpened before the state becomes STARTED.
     */
    public void open() {
        if (getState() == null || getState().isStopping()) {
            return;
        }
        synchronized (listener_lock) {
            if (listener != null) {
                listener.onDeviceOpened(deviceId);
            }
        }
        setState(DeviceState.STARTED);
    }

    public void halt() {
        // While reconnecting, halting restarts the connector with the reconnect attempt count and
        // delay; otherwise the writer and assembly channel stop, buffered packets are dropped, and
        // the state becomes STOPPED unless it is ERROR.
        if (getState() == DeviceState.RECONNECTING) {
            startConnectThread(true);
        } else {
            if (writeThread != null) {
                writeThread.stop();
            }
            if (dataAssemblyThread != null) {
                dataAssemblyThread.stop();
            }
            if (dataBuffer != null) {
                dataBuffer.clear();
            }
            if (getState() != DeviceState.ERROR) {
                setState(DeviceState.STOPPED);
            }
        }
    }

    /**
     * Configuration is checked before state, so an invalid configuration throws
     * DeviceNotConfiguredException even when started. Only STOPPED and ERROR pass canStart; e.g.
     * from STARTED it throws DeviceNotStoppedException.
     */
    public synchronized void start() throws DeviceNotConfiguredException, DeviceNotStoppedException {
        if (!settings.isValid()) {
            log.warn(String.format("start not possible - invalid configuration", getState()));
            throw new DeviceNotConfiguredException();
        }

        if (!getState().canStart()) {
            log.warn(String.format("start not possible - state==%s", getState()));
            throw new DeviceNotStoppedException();
        }
        log.warn("start");
        // Workers left over from an earlier run, such as one that ended in ERROR, are stopped
        // before entering STARTING.
        stopAllThreads(false);
        setState(DeviceState.STARTING);
        startConnectThread(false);
    }

    public synchronized void stop() throws DeviceNotStartedException {
        // Only states declared after STOPPED pass: STARTING, STARTED, RECONNECTING and STOPPING;
        // UNKNOWN, DISABLED, ERROR and STOPPED throw DeviceNotStartedException.
        if (!(getState().ordinal() > DeviceState.STOPPED.ordinal())) {
            log.warn(String.format("stop not possible - state==%s", getState()));
            throw new DeviceNotStartedException();
        }
        log.warn("stop");
        setState(DeviceState.STOPPING);
        // ensure dataSource.closeQuietly() is called _BEFORE_ stopping the threads!
        dataSource.closeQuietly();
        stopAllThreads(false);
    }

    /**
     * Does nothing if the connector is already running; otherwise it starts only when the data
     * source reports READY, and any other source state is reported as a fatal error and the device
     * enters ERROR.
     */
    private synchronized void startConnectThread(boolean reconnect) {
        if (!connectThread.isRunning()) {
            ConnectionState dataSourceState = dataSource.getState();
            if (dataSourceState == ConnectionState.READY) {
                // A reconnect uses the reconnect count and delay, a first connect the connect
                // count and delay; e.g. reconnect true with 5 reconnect attempts and delay 1000
                // starts the connector with (5, 1000).
                int numberOfAttempts = reconnect ? settings.getReconnectAttempts() : settings.getConnectAttempts();
                int retryIntervall = reconnect ? settings.getReconnectDelay() : settings.getConnectDelay();
                connectThread.start(numberOfAttempts, retryIntervall);
            } else {
                log.warn("start connect thread skipped - adapter not ready");
                synchronized (listener_lock) {
                    if (listener != null) {
                        listener.onFatalError(deviceId, new CombinedException(new StatusException(dataSourceState)));
                    }
                }
                setState(DeviceState.ERROR);
            }
        } else {
            log.warn("start connect thread skipped - already running");
        }
    }

    @Override
    public void setActive(boolean isActive) {
        // Activation starts the assembly channel only if assembly is active and it is not already
        // running, then the reader; deactivation sets STOPPED (unless ERROR) and stops the workers
        // other than the connector.
        if (isActive) {
            if (settings.isDataAssemblyActive() && !dataAssemblyThread.isRunning()) {
                dataAssemblyThread.start();
            }
            readThread.start();
        } else {
            if (getState() != DeviceState.ERROR) {
                setState(DeviceState.STOPPED);
            }
            stopAllThreads(true);
        }
    }

    @Override
    public synchronized boolean onReadFailed(TransportException reason) {
        if (getState() == DeviceState.STARTED) {
            synchronized (listener_lock) {
                if (listener != null) {
                    CombinedException error = new CombinedException(reason, ErrorOrigin.DS_READ);
                    dataSource.unwrap();
                    if (dataSource.isServerType()) {
                        listener.onFatalError(deviceId, error);
                    } else {
                        listener.onTransportError(deviceId, error);
                        if (!settings.isReconnectEnabled()) {
                            listener.onFatalError(deviceId, new CombinedException(ErrorCategory.MAX_CONNECTION_ATTEMPTS));
                        }
                    }
                }
            }
            dataSource.unwrap();
            // Only client-side sources with reconnect enabled go to RECONNECTING; everything else
            // ends in ERROR, and the connection is then closed either way.
            if (dataSource.getType().isClientSide() && settings.isReconnectEnabled()) {
                setState(DeviceState.RECONNECTING);
            } else {
                setState(DeviceState.ERROR);
            }
            dataSource.closeQuietly();
        }
        return true;
    }

    /**
     * Drops every buffered packet.
     */
    public void resumeReading() {
        if (dataBuffer != null) {
            this.dataBuffer.clear();
        }
    }

    public void setListener(CallbackDispatcher listener) {
        synchronized (listener_lock) {
            this.listener = listener;
        }
    }

    @Override
    public synchronized void onWriteFailed(TransportException reason) {
        if (getState() == DeviceState.STARTED) {
            synchronized (listener_lock) {
                if (listener != null) {
                    CombinedException error = new CombinedException(reason, ErrorOrigin.DS_WRITE);
                    dataSource.unwrap();
                    if (dataSource.isServerType()) {
                        listener.onFatalError(deviceId, error);
                    } else {
                        listener.onTransportError(deviceId, error);
                    }
                }
            }
            dataSource.unwrap();
            if (dataSource.getType().isClientSide() && settings.isReconnectEnabled()) {
                log.warn("Device onWriteFailed: reconnect enabled!");
                setState(DeviceState.RECONNECTING);
            } else {
                setState(DeviceState.ERROR);
            }
            dataSource.closeQuietly();
        }
    }

    /**
     * Setting the current state again is silent; onStateChanged fires only on a real change and
     * runs while both this monitor and listener_lock are held.
     */
    protected synchronized void setState(DeviceState newState) {
        if (state != newState) {
            this.state = newState;
            synchronized (listener_lock) {
                if (listener != null) {
                    listener.onStateChanged(deviceId, newState);
                }
            }
        }
    }

    public void notifyWriteCount(int transmittedCount) {
        synchronized (listener_lock) {
            if (listener != null) {
                listener.onDataWritten(deviceId, transmittedCount);
            }
        }
    }

    @Override
    public byte[] fetchNextPacket(boolean isBlocking) throws DeviceNotStartedException {
        if (!(getState().ordinal() > DeviceState.STOPPED.ordinal())) {
            log.warn(String.format("fetch next data packet not possible - state==%s", getState()));
            throw new DeviceNotStartedException();
        }

        byte[] data = null;
        try {
            if (!this.dataBuffer.isEmpty()) {
                data = (byte[]) this.dataBuffer.take();
            }
        } catch (InterruptedException e) {
        }

        if (data != null) {
            log.warn(String.format("fetch %d bytes", data.length));
        } else {
            log.warn("fetch 0 bytes");
        }
        return data;
    }

    public void notifyDataReceived(Object receivedData) {
        synchronized (listener_lock) {
            if (listener != null) {
                listener.onDataReceived(deviceId, receivedData);
            }
        }
    }

    /**
     * Requires exactly STARTED. A server-type source with no connected client throws
     * NoClientResultException, and the writer is started on the first write that finds it idle.
     */
    public void writeString(byte[] data, String charset) throws NoClientResultException, DeviceNotStartedException {
        if (getState() != DeviceState.STARTED) {
            log.warn(String.format("write not possible - state==%s", getState()));
            throw new DeviceNotStartedException();
        }

        dataSource.unwrap();
        if (dataSource.isServerType() && !dataSource.isConnected()) {
            throw new NoClientResultException();
        }
        log.warn(String.format("write %d bytes", data.length));
        if (!writeThread.isRunning()) {
            writeThread.start();
        }
        try {
            this.writeThread.write(data, charset);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Queues a copy of the first length bytes, so later changes to the caller's array do not alter
     * the queued packet. The listener gets onDataBuffered with length even when the offer
     * discarded the packet.
     */
    private void processReceivedData(byte[] data, int length) throws InterruptedException {
        // store a copy of the received bytes; -2: replaced, -1: discarded
        int result = this.dataBuffer.offer(Arrays.copyOfRange(data, 0, length));
        if (result == -2) {
            log.warn("received data --> replaced");
        } else if (result == -1) {
            log.warn("received data --> discarded");
        } else {
            log.warn("received data");
        }
        synchronized (listener_lock) {
            if (listener != null) {
                listener.onDataBuffered(deviceId, length);
            }
        }
    }

    /**
     * Availability is not reported while STOPPING or STOPPED.
     */
    public void notifyDeviceAvailable(int numberOfPackets) {
        if (!getState().isStopping()) {
            synchronized (listener_lock) {
                if (listener != null) {
                    listener.onPacketsAvailable(deviceId, numberOfPackets);
                }
            }
        }
    }

    /**
     * Returns true when the device has no state or is stopping, or after the last attempt, where
     * it reports MAX_CONNECTION_ATTEMPTS as fatal and sets ERROR; an earlier failed attempt only
     * reports onOpenFailed and returns false.
     */
    public boolean handleOpenFailure(TransportException reason, boolean lastAttempt) {
        if ((getState() == null) || getState().isStopping()) {
            return true;
        }
        synchronized (listener_lock) {
            if (listener != null) {
                listener.onOpenFailed(deviceId, new CombinedException(reason, ErrorOrigin.DS_OPEN));
            }
        }
        if (lastAttempt) {
            synchronized (listener_lock) {
                if (listener != null) {
                    listener.onFatalError(deviceId, new CombinedException(ErrorCategory.MAX_CONNECTION_ATTEMPTS));
                }
            }
            setState(DeviceState.ERROR);

            return true;
        }

        return false;
    }

    public void deliverBytes(byte[] data, int dataOffset, int dataLength) throws InterruptedException {
        // Goes straight to the buffer, never through the assembly channel.
        processReceivedData(data, dataLength);
    }

    public void write(byte[] data) throws InterruptedException {
        // With assembly active, data goes through the assembly channel, which is started on
        // demand; otherwise the whole array is queued as one packet.
        if (settings.isDataAssemblyActive()) {
            if (!dataAssemblyThread.isRunning()) {
                dataAssemblyThread.start();
            }
            dataAssemblyThread.write(data);
        } else {
            processReceivedData(data, data.length);
        }
    }

    public void notifyObject(Object object) {
        synchronized (listener_lock) {
            if (listener != null) {
                listener.onObjectNotified(deviceId, object);
            }
        }
    }

    @Override
    public void onInternalError(TransportException reason) {
        if (getState() == DeviceState.STARTED) {
            synchronized (listener_lock) {
                if (listener != null) {
                    listener.onFatalError(deviceId, new CombinedException(reason, ErrorOrigin.DS_INTERNAL));
                }
            }
            dataSource.unwrap();
            if (dataSource.getType().isClientSide() && settings.isReconnectEnabled()) {
                setState(DeviceState.RECONNECTING);
            } else {
                setState(DeviceState.ERROR);
            }
            dataSource.closeQuietly();
        }
    }

}
