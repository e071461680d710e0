/*
 * A package-private class with no members, carrying neither state nor behaviour.
 */
package app.cache.icon;

class EmptyHolder
{
  
}
