/*
 * Starts and stops at most one background connect thread, holding the listener, data source,
 * timeout and name it uses. The Connector's monitor guards the thread reference, while setListener
 * takes the separate lock object instead.
 */
package comm.channel;

import app.connection.AbstractDataSource;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

@SuppressWarnings("ALL")
public class Connector {

    static final Logger log = LoggerRegistry.getLogger("StdIO");

    Object lock;

    ConnectorListener listener;
    AbstractDataSource dataSource;

    int timeout;
    private ConnectThread thread;
    String name;

    /**
     * listener and dataSource are required; timeout and name are stored unchecked.
     */
    public Connector(ConnectorListener listener, AbstractDataSource dataSource, int timeout, String name) {

        this.lock = new Object();  // TODO: ohne this?
        if (listener == null) {
            throw new IllegalArgumentException("No listener!");
        }
        if (dataSource == null) {
            throw new IllegalArgumentException("No datasource!");
        }
        this.dataSource = dataSource;
        this.thread = null;
        this.timeout = timeout;
        this.name = name;
        this.listener = listener;

    }

    /**
     * Drops the reference without interrupting, so the next start creates a fresh thread.
     */
    final synchronized void clearThread() {
        this.thread = null;
    }

    public void setListener(ConnectorListener listener) {

        synchronized (this.lock) {
            this.listener = listener;
        }

    }

    /**
     * Only interrupts and forgets the thread; it does not wait for it to end.
     */
    public synchronized void stop() {

        if (this.thread != null) {

            this.thread.interrupt();
            this.thread = null;

        }

    }

    public synchronized boolean isRunning() {
        return (thread != null);
    }

    public synchronized void start(int retries, int delay) {

        if (this.thread == null) {
            log.warn(String.format("start connect thread (%s)", this.name));
            this.thread = new ConnectThread(this, retries, delay);
            this.thread.start();
        } else {
            log.warn(String.format("start connect thread (%s) skipped - already running", this.name));
        }

    }

}
