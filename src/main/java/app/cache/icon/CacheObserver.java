/*
 * A marker interface that declares no methods; implementing it adds no behaviour.
 */
package app.cache.icon;

public abstract interface CacheObserver
{
}
