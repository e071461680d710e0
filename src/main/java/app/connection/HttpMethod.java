/*
 * Request methods an HTTP source can use; readFields maps stored names onto these constants by
 * exact name.
 */
package app.connection;

public enum HttpMethod {
    GET,
    POST
}
