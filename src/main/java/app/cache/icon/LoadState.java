package app.cache.icon;

/**
 * Holds one value given at construction.
 */
class LoadState
{
  final Object value;
  
  LoadState(Object value)
  {
    this.value = value;
  }
}
