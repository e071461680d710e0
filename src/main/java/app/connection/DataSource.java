package app.connection;

import app.device.status.ConfigException;

import app.stdio.PreferenceStore;
import app.core.stdio.Persistable;

/**
 * Generic description of communication channel.
 */
public abstract class DataSource implements Persistable
{
   /**
    * Creates a deep copy of a DataSource.
    * 
    * @return a new copy of this DataSource.
    */
   public abstract DataSource copy();

   /**
    * Indicates whether the channel is valid or not.
    * 
    * @return <code>true</code> if the channel is valid, which is the default behavior, <code>false</code> otherwise.
    */
   public boolean isValid()
   {
      return true;
   }

   /**
    * Returns current version for the settings held by this DataSource.
    * 
    * @return current version for the settings held by this DataSource.
    */
   public abstract int getVersion();

   /**
    * Writes the fields to the config node.
    * 
    * @param node the node to write to.
    * @param version the version to store.
    */
   protected abstract void writeFields(PreferenceStore node, int version);

   /**
    * Updates the fields of the DataSource instance from the configuration node.
    * 
    * @param data the node to read from.
    * @param version the version from the stored fields.
    * @throws ConfigException is the stored version is not supported.
    */
   protected abstract void readFields(PreferenceStore data, int version) throws ConfigException;

   /**
    * Loads the settings from the given settings node.
    * 
    * @param node node from where to read the settings
    * @throws ConfigException If the current version cannot manage a stored setting
    */
   public final void load(PreferenceStore node) throws ConfigException
   {
      // A node with no stored version is read as the current version, so new nodes load with the
      // current layout.
      readFields(node, node.getInt("DATASOURCE_SETTINGS_VERSION", getVersion()));
   }

   /**
    * Saves the settings in the given settings node.
    * 
    * @param node where the settings are stored
    */
   public final void save(PreferenceStore node)
   {
      // The version is written before the fields so load can choose the matching reader.
      node.putInt("DATASOURCE_SETTINGS_VERSION", getVersion());
      // Fields are always written in the current version, whatever version they were loaded from.
      writeFields(node, getVersion());
   }

   /**
    * Returns the type of the underlying IO to which attaches the done StdIoDevice application.
    * 
    * @return the data source type.
    */
   public abstract DataSourceType getType();
}
