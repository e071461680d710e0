package app.license;

/**
 * Abstract server response used in the activation protocol.
 */
public interface ServerResponse extends ServerReply {
}
