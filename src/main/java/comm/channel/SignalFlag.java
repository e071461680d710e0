package comm.channel;

/**
 * Monitor for the assembly thread; the flag tells it that the idle
 * timeout has expired and the pending data has to be flushed.
 */
class SignalFlag {

    /**
     * Read and written only while holding this object's monitor.
     */
    private boolean ready = false;

    public SignalFlag (Channel owner) {

    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady () {
        return this.ready;
    }

}
