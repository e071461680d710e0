package app.connection;

/**
 * Tags a connection as server side; it declares no methods.
 */
public interface ServerMarker
{
    // no methods
}
