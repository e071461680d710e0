package app.core.stdio;

/**
 * Marker for settings that load and save themselves in an app.stdio.PreferenceStore.
 */
public interface Persistable
{
   // no methods
}
