/*
 * Holds one LoadState, built with a null argument and created when the class initialises, shared
 * across the package.
 */
package app.cache.icon;

class ConstantsHolder
{
  static final LoadState defaultInstance = new LoadState(null);
}
