/*
 * Collects incoming byte chunks in a queue for a background assembly thread that cuts them into
 * frames by delimiter, size or idle timeout. write queues a chunk, wakes the thread through the
 * shared signal object and arms a Timer task that later sets the signal's ready flag to force a
 * flush. start creates signal, thread and timer together; stop cancels the timer and interrupts
 * the thread. The Channel's own monitor guards these, while the lock object guards the listener.
 */
package comm.channel;

import app.stdio.OverflowPolicy;
import app.stdio.OverflowQueue;
import com.milerio.commons.logger.Logger;
import com.milerio.commons.logger.LoggerRegistry;
import java.util.Timer;

@SuppressWarnings("ALL")
public class Channel {

    static final Logger log = LoggerRegistry.getLogger("StdIO");

    DataSink listener;
    Object lock;

    /**
     * Milliseconds before a partial frame is flushed; -1 disables the idle timeout.
     */
    int idleDelay;
    int bufferSize;
    String delimiter;
    boolean includeDelimiter;
    OverflowQueue buffer;
    private AssemblyThread assembly;
    SignalFlag signal;   // TODO: private
    String channelName;
    private Timer timer;
    private IdleTimeoutTask idleTask;

    public Channel (DataSink listener, DeviceSettings config, String channelName) {

        this.lock = new Object();  // TODO: überchecken

        if (listener == null) {
            throw new IllegalArgumentException("No listener!");
        }
        if (config == null) {
            throw new IllegalArgumentException("No settings!");
        }

        this.idleDelay = config.isDataTimeoutEnabled()?config.getDataTimeout():-1;
        this.bufferSize = config.isDataSizeEnabled()?config.getDataSize():-1;
        this.delimiter = config.isDataDelimiterEnabled()?config.getDelimiter():null;
        this.includeDelimiter = config.isIncludeDelimiter();
        this.buffer = new OverflowQueue(OverflowPolicy.GROW, 0);
        this.assembly = null;
        this.channelName = channelName;
        this.signal = null;
        this.timer = null;
        this.idleTask = null;
        this.listener = listener;

    }

    /**
     * Empties the queue and marks the channel stopped, unless a later start has already replaced
     * the finished thread; returns whether it did.
     */
    final synchronized boolean clearAssembly(AssemblyThread finished) {
        if (this.assembly != null && this.assembly != finished) {
            return false;
        }
        this.buffer.clear();
        this.assembly = null;
        return true;
    }

    private synchronized void cancelIdle() {
        if (this.idleTask != null) {
            this.idleTask.cancel();
            this.idleTask = null;
        }
    }

    final synchronized void clearIdleTask() {
        this.idleTask = null;
    }

    private synchronized boolean isIdleScheduled() {
        if (this.idleTask != null) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized void start() {

        if (this.assembly == null) {
            log.warn(String.format("start data assembly thread (%s)", this.channelName));
            // Signal and timer are recreated on each start, since stop cancels the old Timer and a
            // cancelled Timer accepts no more tasks.
            this.signal = new SignalFlag(this);
            this.assembly = new AssemblyThread(this, this.signal, this.bufferSize, this.delimiter, this.includeDelimiter);
            this.assembly.start();
            this.timer = new Timer();
        } else {
            log.warn(String.format("start data assembly thread (%s) skipped - already running", this.channelName));
        }

    }

    public synchronized void stop() {

        if (this.assembly != null) {

            // Cancelling the Timer drops any pending idle task; the interrupted thread's finish
            // then finds assembly null and empties the queue.
            this.timer.cancel();
            this.timer = null;
            this.assembly.interrupt();
            this.assembly = null;

        }

    }

    public synchronized boolean isRunning() {
        return (this.assembly != null);
    }

    public void setListener(DataSink listener) {
        synchronized (this.lock) {
            this.listener = listener;
        }
    }

    /**
     * Needs a prior start, which creates the signal notified here. Not forcing the schedule keeps
     * a pending deadline: with idleDelay 50, writes at 0, 20 and 40 ms still flush at 50 ms.
     */
    public synchronized void write(byte[] src) throws InterruptedException {  // TODO: inspect in stdioDevice!!!
        buffer.offer(src);

        synchronized (this.signal) {
            this.signal.notify();
        }

        scheduleIdle(false);

    }

    /**
     * Acts only while enabled and running; force replaces a pending task so the delay restarts,
     * which the assembly thread requests after a flush when bytes are already queued.
     */
    synchronized void scheduleIdle(boolean force) {

        if (this.idleDelay > -1) {
            if (this.timer != null) {
                boolean scheduled = isIdleScheduled();
                if (!scheduled || force) {
                    if (scheduled) {
                        cancelIdle();
                    }
                    this.idleTask = new IdleTimeoutTask(this);
                    this.timer.schedule(this.idleTask, this.idleDelay);
                }
            }
        }

    }

}
