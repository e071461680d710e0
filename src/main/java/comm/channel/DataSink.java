/*
 * Empty marker type for a Channel's receiver; frame delivery casts it to StdIoDevice.
 */
package comm.channel;

public interface DataSink {


}
