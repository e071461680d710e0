/*
 * Empty marker type that DataWriter holds as its listener.
 */
package comm.channel;

public interface WriterListener {


}
