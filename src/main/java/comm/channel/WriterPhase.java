package comm.channel;

// states of the wait/notify handshake between DataWriter and its thread
enum WriterPhase {
    /**
     * IDLE is the start phase; write sets NOTIFY when the thread isn't waiting.
     */
    IDLE, WAIT, NOTIFY;
}
