/*
 * Runs the read loop for a DataReader: each poll reads at most one 64 KiB chunk and forwards a
 * private copy to the device under the owner's lock. End of stream is an error only for a client
 * source; a server source just reads again. Errors are handed to the device, whose answer ends or
 * continues the loop, and finish always clears the owner's thread handle and halts the device.
 */
package comm.channel;

import app.device.status.ErrorType;
import app.device.status.TransportException;
import app.stdio.LoopResult;
import app.stdio.PollingThread;
import io.info.StringFormatter;

import java.util.Arrays;

/**
 * Reads from the data source and hands each chunk to the device. A failed read is reported to the
 * device; when the thread ends the device is halted, which may start a reconnect.
 */
class ReaderThread extends PollingThread {

    final DataReader owner;
    private byte[] buffer;

    public ReaderThread (DataReader owner) {
        // No delay between polls; reads are paced by the data source itself.
        super(0);
        this.owner = owner;
        this.setName(StringFormatter.concat(owner.name, " (reader)"));
        // 1 << 16 = 65536 bytes, allocated once and reused for every read.
        this.buffer = new byte[1 << 16];
    }

    @Override
    protected void setup() {
    }

    @Override
    protected void finish(LoopResult loopResult) {
        // The handle is cleared before halting, so anything the halt starts sees no running
        // reader.
        this.owner.clearThread();
        synchronized (this.owner.lock) {
            if (this.owner.listener != null) {
                ((StdIoDevice) this.owner.listener).halt();
            }
        }

    }

    @Override
    protected LoopResult poll() throws InterruptedException {

        int size;
        try {
            size = this.owner.dataSource.read(this.buffer, 0, this.buffer.length);
            // A server returns -1 when its client has gone and accepts the next one on the next
            // read; for a client the end of the stream is a lost connection.
            if (size < 0 && !this.owner.dataSource.isServerType()) {
                throw new TransportException(ErrorType.CONN_CLOSED);
            }
        } catch (TransportException e) {
            synchronized (this.owner.lock) {
                // With no listener the thread ends; otherwise the device's answer decides.
                if (this.owner.listener == null
                        || ((StdIoDevice) this.owner.listener).onReadFailed(e)) {
                    return LoopResult.DONE;
                }
            }
            // Another read is tried on the next poll.
            return LoopResult.CONTINUE;
        }

        // A negative size from a server source falls through both branches and the loop reads
        // again at once.
        if (size > 0) {
            synchronized (this.owner.lock) {
                if (this.owner.listener != null) {
                    ((StdIoDevice) this.owner.listener).write(Arrays.copyOf(this.buffer, size));
                }
            }
        } else if (size == 0) {
            // Sources that never block (HTTP) return 0 while nothing is queued.
            Thread.sleep(10);
        }
        return LoopResult.CONTINUE;

    }

}
