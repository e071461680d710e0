/*
 * An enum of three constants with no fields or methods of their own.
 */
package app.cache.icon;

public enum CachePolicy
{
  USE_CACHE,
  SKIP_CACHE_LOOKUP,
  IGNORE_CACHE_EXPIRATION;
}
