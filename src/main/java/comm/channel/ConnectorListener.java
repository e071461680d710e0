/*
 * Callback set the connect, reader and writer threads use to report the data source's state and to
 * ask for the next packet to send.
 */
package comm.channel;

import app.device.status.DeviceNotStartedException;
import app.device.status.TransportException;

/**
 * Told by the connect, reader and writer threads about the state of the data source.
 */
public interface ConnectorListener {

    /**
     * true once the data source is open, false when connecting has ended without success.
     */
    void setActive(boolean isActive);

    /**
     * @return true when the reader should stop.
     */
    boolean onReadFailed(TransportException reason);

    void onWriteFailed(TransportException reason);

    void onInternalError(TransportException reason);

    /**
     * isBlocking chooses whether the caller waits for a packet; an unstarted device throws instead
     * of answering.
     */
    byte[] fetchNextPacket(boolean isBlocking) throws DeviceNotStartedException;

    void onDestroy();

}
