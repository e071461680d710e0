/*
 * Runs the write loop for a DataWriter: each poll drains the queue, writing every packet with its
 * label and reporting its byte count to the device. When the queue is empty the thread parks on
 * the owner's state monitor in the WAIT phase unless the phase is NOTIFY, which only resets it to
 * IDLE and polls again. A write failure is passed to the device and ends the thread, and finish
 * empties the queue and clears the owner's handle.
 */
package comm.channel;

import app.device.status.TransportException;
import app.stdio.LoopResult;
import app.stdio.PollingThread;
import io.info.StringFormatter;

/**
 * Writes the queued packets to the data source and waits on the state monitor while the queue is
 * empty. A failed write is reported to the device and ends the thread.
 */
class WriterThread extends PollingThread {

    final DataWriter owner;

    public WriterThread (DataWriter owner) {
        // No delay between polls; idling is done by waiting on the state monitor.
        super(0);
        this.owner = owner;
        this.setName(StringFormatter.concat(owner.name, " (writer)"));
    }

    @Override
    protected void setup() {
    }

    @Override
    protected void finish(LoopResult loopResult) {
        // Packets still queued after a failure are dropped rather than sent by a later writer.
        this.owner.queue.clear();
        this.owner.clearThread();

    }

    @Override
    protected LoopResult poll() throws InterruptedException {

        while (!this.owner.queue.isEmpty()) {
            Packet packet = (Packet) this.owner.queue.take();
            try {
                this.owner.dataSource.write(packet.data, 0, packet.data.length, packet.label);
            } catch (TransportException e) {
                synchronized (this.owner.lock) {
                    if (this.owner.listener != null) {
                        ((StdIoDevice) this.owner.listener).onWriteFailed(e);
                    }
                }
                // The failed packet and any after it are not retried.
                return LoopResult.DONE;
            }
            synchronized (this.owner.lock) {
                if (this.owner.listener != null) {
                    ((StdIoDevice) this.owner.listener).notifyWriteCount(packet.data.length);
                }
            }
        }

        // NOTIFY means a packet came while this thread was writing: look at the queue again.
        synchronized (this.owner.state) {
            if (this.owner.state.phase == WriterPhase.NOTIFY) {
                this.owner.state.phase = WriterPhase.IDLE;
            } else {
                this.owner.state.phase = WriterPhase.WAIT;
                // wait releases the monitor until notified; an interrupt leaves poll through
                // InterruptedException.
                this.owner.state.wait();
            }
        }
        return LoopResult.CONTINUE;

    }

}
