/*
 * Runs the connect loop for a Connector. Each poll is one attempt to open the data source,
 * numbered from 1 and announced to the device before the open. On failure the device decides
 * between stopping and another poll; on success the thread drops the connector's handle to it,
 * opens the device and activates it. The listener is always read under the connector's lock, and
 * finish reports the device inactive only when no attempt succeeded.
 */
package comm.channel;

import app.device.status.TransportException;
import app.stdio.LoopResult;
import app.stdio.PollingThread;
import io.info.StringFormatter;

/**
 * Opens the data source, trying up to retries times with delay milliseconds between attempts.
 * Each attempt is announced with its number; a failed one is reported to the device, which
 * decides whether to go on.
 */
class ConnectThread extends PollingThread {

    final Connector owner;
    private int retries;
    /**
     * Counts from 1; with retries 3 the third attempt is the first one flagged as last (3 >= 3).
     */
    private int attempt;
    /**
     * Set only after a successful open, so finish leaves the device alone in that case.
     */
    private boolean connected;

    public ConnectThread (Connector owner, int retries, int delay) {
        super(delay);
        this.owner = owner;
        this.setName(StringFormatter.concat(owner.name, " (connect)"));
        this.retries = retries;
        this.attempt = 0;
        this.connected = false;
    }

    @Override
    protected void setup() {
    }

    /**
     * Without a connection the device is told that connecting has ended, which stops it unless it
     * is in ERROR.
     */
    @Override
    protected void finish(LoopResult loopResult) {
        if (!this.connected) {
            this.owner.clearThread();
            synchronized (this.owner.lock) {
                if (this.owner.listener != null) {
                    this.owner.listener.setActive(false);
                }
            }
        }

    }

    @Override
    protected LoopResult poll() throws InterruptedException {

        StdIoDevice device;
        this.attempt++;
        synchronized (this.owner.lock) {
            // The listener is copied under the lock and used outside it; null means there is no
            // device left to connect for.
            device = (StdIoDevice) this.owner.listener;
        }
        if (device == null) {
            return LoopResult.DONE;
        }
        device.notifyDeviceAvailable(this.attempt);

        try {
            // Uses the connector's timeout for each single attempt.
            this.owner.dataSource.open(this.owner.timeout);
        } catch (TransportException e) {
            // The device reports the failure and says whether to stop, e.g. on the last attempt.
            if (device.handleOpenFailure(e, this.attempt >= this.retries)) {
                return LoopResult.DONE;
            }
            return LoopResult.CONTINUE;
        }

        // The handle is dropped before the reader starts, so a reconnect can start a new thread.
        this.connected = true;
        this.owner.clearThread();
        device.open();
        // A device already stopping is opened but not marked active.
        if (!device.getState().isStopping()) {
            device.setActive(true);
        }
        return LoopResult.DONE;

    }

}
