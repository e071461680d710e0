package app.connection;

import app.device.status.ConfigErrorCode;
import app.device.status.ConfigException;

import app.stdio.PreferenceStore;

/**
 * Settings for the WebSocket client: host, port and an SslConfig, stored in version 1 layout.
 */
public class WebSocketClientSettings extends HostPortDataSource
{
   /**
    * The class type.
    */
   public static final DataSourceType TYPE = WebSocketClientSource.TYPE;

   /**
    * Default SSL settings.
    */
   private static final SslConfig DEFAULT_SETTINGS = new SslConfig();

   /**
    * SSL settings for the websocket connection.
    */
   protected SslConfig settings;

   /**
    * Sets up the settings with default values.
    */
   public WebSocketClientSettings()
   {
      // Each instance gets its own copy, so changing one SslConfig never alters the shared
      // defaults.
      this.settings = new SslConfig(WebSocketClientSettings.DEFAULT_SETTINGS);
   }

   /**
    * Copies the given settings.
    */
   public WebSocketClientSettings(WebSocketClientSettings other)
   {
      super(other.host, other.port);
      // The SslConfig is copied, so the copy and the original can be edited independently.
      this.settings = new SslConfig(other.settings);
   }

   @Override
   public DataSource copy()
   {
      return new WebSocketClientSettings(this);
   }

   /**
    * Saves the settings in the given settings node.
    * 
    * @param node where the settings are stored
    * @param version the version to store
    */
   @Override
   protected void writeFields(PreferenceStore node, int version)
   {
      node.putString("SERVER_ADDRESS", this.host);
      node.putInt("SERVER_PORT", this.port);
      // The SslConfig writes its fields into the same node as the host and port.
      this.settings.writeSettings(node, true);
   }

   /**
    * Returns the type of the underlying IO to which attaches the done StdIoDevice application.
    * 
    * @return {@link #TYPE}
    */
   @Override
   public DataSourceType getType()
   {
      return TYPE;
   }

   /**
    * Returns the SslConfig object contained in this WebSocketClientSettings
    * 
    * @return the SslConfig object
    */
   public SslConfig getSettings()
   {
      return settings;
   }

   /**
    * Loads the settings from the given settings node.
    * 
    * @param settings node from where to read the settings
    * @param version the version of the stored settings
    * @throws ConfigException If the current version cannot manage a stored setting
    */
   @Override
   protected void readFields(PreferenceStore settings, int version) throws ConfigException
   {
      // Only version 1 is readable; any other stored version fails rather than loading partial
      // settings.
      if (version == 1)
      {
         super.readFields(settings, 1);
         // Host and port are read first by the parent, then the SslConfig from the same node.
         this.settings.readSettings(settings, true);
      }
      else
      {
         throw new ConfigException(ConfigErrorCode.UNKNOWN_DATASOURCE_VERSION);
      }
   }

   /**
    * Returns the version of this WebSocketClientSettings.
    * 
    * @return 1
    */
   @Override
   public int getVersion()
   {
      return 1;
   }
}
