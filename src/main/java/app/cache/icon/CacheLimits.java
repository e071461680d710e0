/*
 * Keeps a width and a height taken from the constructor, read through public final fields.
 */
package app.cache.icon;

public class CacheLimits
{
  public final int height;
  public final int width;
  
  public CacheLimits(int firstLimit, int secondLimit, int width, int fourthLimit, int fifthLimit, boolean flag, int height)
  {
    this.width = width;
    this.height = height;
  }
}
