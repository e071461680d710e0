/*
 * Queues outgoing byte arrays as labelled packets for one background writer thread and wakes that
 * thread through a shared phase holder. start creates a fresh holder in IDLE and the thread; write
 * must follow start, since it synchronizes on that holder. The queue lives for the whole object
 * and is not emptied by start or stop.
 */
package comm.channel;

import app.connection.AbstractDataSource;
import app.stdio.OverflowPolicy;
import app.stdio.OverflowQueue;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;

@SuppressWarnings("ALL")
public class DataWriter {

    static final Logger log = LoggerRegistry.getLogger("StdIO");

    Object lock;

    WriterListener listener;
    OverflowQueue queue;  // TODO: private
    AbstractDataSource dataSource;

    private WriterThread thread;
    String name;
    WriterStateHolder state;

    /**
     * listener and dataSource must be non-null; state stays null until start.
     */
    public DataWriter (WriterListener listener, AbstractDataSource dataSource, String name) {

        this.lock = new Object();  // TODO: ohne this?
        if (listener == null) {
            throw new IllegalArgumentException("No listener!");
        }
        if (dataSource == null) {
            throw new IllegalArgumentException("No datasource!");
        }
        this.queue = new OverflowQueue(OverflowPolicy.GROW, 0);
        this.dataSource = dataSource;
        this.thread = null;
        this.name = name;
        this.state = null;
        this.listener = listener;

    }

    final synchronized void clearThread() {
        this.thread = null;
    }

    public void setListener(WriterListener listener) {

        synchronized (this.lock) {
            this.listener = listener;
        }

    }

    public synchronized void start() {

        if (this.thread == null) {
            log.warn(String.format("start data writer thread (%s)", this.name));
            this.state = new WriterStateHolder(this, WriterPhase.IDLE);
            this.thread = new WriterThread(this);
            this.thread.start();
        } else {
            log.warn(String.format("start data writer thread (%s) skipped - already running", this.name));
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

    /**
     * If the phase is WAIT the holder is notified and the phase reset to IDLE; otherwise NOTIFY
     * records that a packet arrived while no one was waiting. Offering before this handshake means
     * a woken thread finds the packet already queued.
     */
    public synchronized void write(byte[] bytes, String label) throws InterruptedException {
        this.queue.offer(new Packet(this, bytes, label));
        synchronized (this.state) {
            if (this.state.phase == WriterPhase.WAIT) {
                this.state.notify();
                this.state.phase = WriterPhase.IDLE;
            } else {
                this.state.phase = WriterPhase.NOTIFY;
            }
        }
    }

}
