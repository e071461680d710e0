/*
 * Exposes one public constant whose value is null, so code reading it must allow for a missing
 * name.
 */
package app.cache.icon;

public class Defaults
{
  public static final String DEFAULT_NAME = null;
}
