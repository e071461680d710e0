package app.connection;

/**
 * Tags a connection as client side; it declares no methods.
 */
public interface ClientMarker
{
    // no methods
}
