/*
 * Labelled bytes queued by DataWriter; the owner argument is not stored.
 */
package comm.channel;

class Packet {

    public byte[] data;
    public String label;

    public Packet (DataWriter owner, byte[] data, String label) {
        this.data = data;
        this.label = label;
    }

}
