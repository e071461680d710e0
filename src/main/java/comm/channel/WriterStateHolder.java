/*
 * Mutable phase that DataWriter.write reads, sets and notifies on; owner is not stored.
 */
package comm.channel;

class WriterStateHolder {

    WriterPhase phase;

    WriterStateHolder(DataWriter owner, WriterPhase phase) {
        this.phase = phase;
    }

}
