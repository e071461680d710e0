package app.cache.icon;

/**
 * Has no members.
 */
public class FailureData
{
  
}
