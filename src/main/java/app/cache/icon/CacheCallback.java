/*
 * A marker interface with no methods; implementing it adds no behaviour.
 */
package app.cache.icon;

public abstract interface CacheCallback {}
