/*
 * Empty marker type that DataReader holds as its listener.
 */
package comm.channel;

public interface ReaderListener {


}
