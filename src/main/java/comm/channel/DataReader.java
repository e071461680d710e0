/*
 * Runs at most one background reader thread: start creates a ReaderThread only when none is held,
 * stop interrupts and forgets it, and clearThread just nulls the reference. The monitor guards the
 * thread field; the lock object guards the listener.
 */
package comm.channel;

import app.connection.AbstractDataSource;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

@SuppressWarnings("ALL")
public class DataReader {

    static final Logger log = LoggerRegistry.getLogger("StdIO");

    Object lock;

    ReaderListener listener;
    AbstractDataSource dataSource;

    private ReaderThread thread;
    String name;

    /**
     * A null listener or data source throws IllegalArgumentException; name may be anything.
     */
    public DataReader (ReaderListener listener, AbstractDataSource dataSource, String name) {

        this.lock = new Object();  // TODO: ohne this?
        if (listener == null) {
            throw new IllegalArgumentException("No listener!");
        }
        if (dataSource == null) {
            throw new IllegalArgumentException("No datasource!");
        }
        this.dataSource = dataSource;
        this.thread = null;
        this.name = name;
        this.listener = listener;

    }

    /**
     * Nulls the reference without interrupting, so a later start begins a new thread.
     */
    final synchronized void clearThread() {
        this.thread = null;
    }

    public void setListener(ReaderListener listener) {

        synchronized (this.lock) {
            this.listener = listener;
        }

    }

    /**
     * A second start while a thread is held only logs and returns.
     */
    public synchronized void start() {

        if (this.thread == null) {
            log.warn(String.format("start data reader thread (%s)", this.name));
            this.thread = new ReaderThread(this);
            this.thread.start();
        } else {
            log.warn(String.format("start data reader thread (%s) skipped - already running", this.name));
        }

    }

    public synchronized void stop() {

        if (this.thread != null) {

            this.thread.interrupt();
            this.thread = null;

        }

    }

    public synchronized boolean isRunning() {
        return (this.thread != null);
    }

}
