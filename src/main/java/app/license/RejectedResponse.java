package app.license;

/**
 * Server response used in the activation protocol when the request
 * has been rejected.
 */
public interface RejectedResponse extends ServerReply {}
