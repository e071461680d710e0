package app.stdio.state;

/**
 * state source of a platform adapter; puts a more
 * specific type on the base interface
 */
public interface AdapterSource extends StateSource {
}
