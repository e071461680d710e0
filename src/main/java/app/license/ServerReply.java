package app.license;

/**
 * Reply of the license (activation) server: a {@link ServerResponse} with the license or a
 * {@link RejectedResponse} with the server's message.
 */
public interface ServerReply {
}
