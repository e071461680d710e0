/*
 * Holds one cached item as a timestamp plus source, size-limit, policy, expiry and failure data.
 * The constructor sets each of these once, and they are read through public final fields.
 */
package app.cache.icon;

public class CacheEntry
{
  public final long timestamp;
  public final FailureData failure;
  public final ExpiryData expiry;
  public final CacheLimits sizeLimits;
  public final SourceData source;
  public final PolicyData policy;
  
  public CacheEntry(long timestamp, SourceData source, CacheLimits sizeLimits, PolicyData policy, ExpiryData expiry, FailureData failure, ExtraData extra, int firstSetting, int secondSetting)
  {
    this.timestamp = timestamp;
    this.source = source;
    this.sizeLimits = sizeLimits;
    this.policy = policy;
    this.expiry = expiry;
    this.failure = failure;
  }
}
