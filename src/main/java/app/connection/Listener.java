package app.connection;

/**
 * Placeholder type for event receivers; AbstractDataSource casts it to StdIoDevice before
 * notifying.
 */
public interface Listener
{
   // no methods
}
