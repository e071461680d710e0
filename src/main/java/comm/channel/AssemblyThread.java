package comm.channel;

import app.stdio.LoopResult;
import app.stdio.PollingThread;
import io.info.StringFormatter;

/**
 * Worker that feeds queued chunks into a FrameBuffer and flushes it once the idle signal is set.
 */
class AssemblyThread extends PollingThread {

    final Channel owner;
    SignalFlag signal;
    private FrameBuffer assembler;

    public AssemblyThread (Channel owner,
                           SignalFlag signal,
                           int maxBytes,
                           String delimiter,
                           boolean includeDelimiter) {
        super(0);
        this.owner = owner;
        this.setName(StringFormatter.concat(owner.channelName, " (assembly)"));
        this.signal = signal;
        this.assembler = new FrameBuffer(owner, maxBytes, delimiter, includeDelimiter);
    }

    @Override
    protected void setup() {
    }

    /**
     * On exit the queue is emptied and the Channel marked stopped, so a later start begins clean.
     * Reading on the device is then resumed. A thread that a later start has already replaced
     * leaves the new run's queue, thread and reading alone.
     */
    @Override
    protected void finish(LoopResult loopResult) {

        Channel.log.warn(String.format("data assembly thread (%s) %s",
                this.owner.channelName, loopResult));
        if (!this.owner.clearAssembly(this)) {
            return;
        }
        synchronized (this.owner.lock) {
            if (owner.listener != null) {
                ((StdIoDevice) owner.listener).resumeReading();
            }
        }

    }

    @Override
    protected LoopResult poll() throws InterruptedException {

        int cnt;
        boolean ready;

        // Count and ready flag are taken and reset together under the monitor, so a timeout set
        // meanwhile is seen this round or the next.
        synchronized (this.signal) {
            if (this.owner.buffer.size() == 0 && !this.signal.isReady()) {
                this.signal.wait();
            }
            cnt = this.owner.buffer.size();
            ready =this.signal.isReady();
            this.signal.setReady(false);
        }

        byte[] newData;
        // Only the chunks counted above are taken; later ones wait for the next wake-up.
        for (int ix = 0; ix < cnt; ix++) {
            newData = (byte[])owner.buffer.take();
            assembler.write(newData);
        }

        if (ready) {
            assembler.flush();
            if (owner.buffer.size() > 0) {
                // don't trigger timeout immediately if new
                // bytes have been received already!
                owner.scheduleIdle(true);
            }
        }

        return LoopResult.CONTINUE;

    }

}
