/*
 * Holds one device's connection, reconnect, data-assembly, read-buffer and data-source settings,
 * and moves them to and from a PreferenceStore. Instances come from platform defaults via
 * applyDefaults, from a copy of another instance, from forType (bare), or from readFrom, which
 * falls back key by key on a freshly built default instance. writeTo always writes the version-2
 * layout that readFrom's case 2 reads back. The data source type and its DataSource object travel
 * as a pair: DataSourceFactory builds the object from the type, and the object loads and saves its
 * own keys in the same store after the common keys. The name and delimiter setters turn null into
 * an empty string, so those fields are not left null by them.
 */
package comm.channel;

import app.comm.stdio.DeviceConfig;
import app.stdio.OverflowPolicy;
import app.stdio.PlatformHolder;
import app.stdio.PreferenceStore;
import app.connection.DataSource;
import app.connection.DataSourceFactory;
import app.connection.DataSourceType;
import app.device.status.ConfigErrorCode;
import app.device.status.ConfigException;

public class DeviceSettings implements DeviceConfig {
    private String name;
    private boolean enabled;

    private int connectAttempts;
    private int connectTimeout;
    private int connectDelay;

    private boolean reconnectEnabled;
    private int reconnectAttempts;
    private int reconnectDelay;

    /**
     * Master switch for data assembly; it only takes effect together with at least one of the
     * size, timeout or delimiter criteria, as combined in isDataAssemblyActive.
     */
    private boolean dataAssemblyEnabled;

    private boolean dataTimeoutEnabled;
    private int dataTimeout;

    private boolean dataSizeEnabled;
    private int dataSize;

    private boolean dataDelimiterEnabled;
    private String dataDelimiter;
    private boolean includeDelimiter;

    private OverflowPolicy readBufferPolicy;
    private int readBufferCapacity;

    /**
     * The type and its DataSource settings object are kept together: applyDefaults and readFrom
     * build the object from the type with DataSourceFactory, while forType sets only the type.
     */
    private DataSourceType dataSourceType;
    private DataSource dataSourceSettings;

    /**
     * With false every field keeps its Java default (null, 0, false) so readFrom and forType can
     * fill them in themselves; with true it behaves like the public no-arg constructor.
     */
    private DeviceSettings(boolean hasDefaults) {
        if (hasDefaults) {
            applyDefaults(null);
        }
    }

    /**
     * Copies every value from the platform's default DeviceSettings, passing most of them through
     * the setters so null strings become empty. A non-null argument replaces only the data source
     * type; null keeps the platform's type.
     */
    private void applyDefaults(DataSourceType defaultDataSourceType) {
        DeviceSettings defaultSettings = PlatformHolder.getInstance().getCharacteristics().getDefaultSettings();
        DataSourceType dataSourceType = (defaultDataSourceType != null) ? defaultDataSourceType : defaultSettings.dataSourceType;

        setName(defaultSettings.name);
        setEnabled(defaultSettings.enabled);

        setConnectAttempts(defaultSettings.connectAttempts);
        setConnectTimeout(defaultSettings.getConnectTimeout());
        setConnectDelay(defaultSettings.connectDelay);

        reconnectEnabled = defaultSettings.reconnectEnabled;
        setReconnectAttempts(defaultSettings.reconnectAttempts);
        setReconnectDelay(defaultSettings.reconnectDelay);

        // HTTP_CLIENT sources always start with assembly off. Other types take the platform's
        // effective flag, not its raw field, so a platform default with assembly on but no size,
        // timeout or delimiter criterion yields false here.
        if (dataSourceType == DataSourceType.HTTP_CLIENT) {
            dataAssemblyEnabled = false;
        } else {
            dataAssemblyEnabled = defaultSettings.isDataAssemblyActive();
        }
        setDataTimeoutEnabled(defaultSettings.dataTimeoutEnabled);
        setDataTimeout(defaultSettings.dataTimeout);
        setDataSizeEnabled(defaultSettings.dataSizeEnabled);
        setDataSize(defaultSettings.dataSize);
        setDataDelimiterEnabled(defaultSettings.dataDelimiterEnabled);
        setDelimiter(defaultSettings.dataDelimiter);
        setIncludeDelimiter(defaultSettings.isIncludeDelimiter());

        setReadBufferPolicy(defaultSettings.getReadBufferPolicy());
        setReadBufferCapacity(defaultSettings.getReadBufferCapacity());

        // The type is fixed last and a fresh DataSource is created for it, so the source settings
        // match the requested type rather than the platform's; for example new
        // DeviceSettings(HTTP_CLIENT) gets HTTP_CLIENT source settings and assembly off whatever
        // the platform's default type is.
        this.dataSourceType = dataSourceType;
        this.dataSourceSettings = DataSourceFactory.create(dataSourceType);
    }

    /**
     * Reads the buffer policy by enum name and the capacity, falling back to the given defaults
     * for keys the store lacks.
     */
    private void readBufferSettings(PreferenceStore store, OverflowPolicy defaultPolicy, int defaultCapacity) {
        String policyString = store.getString("READ_BUFFER_POLICY", defaultPolicy.name());
        int capacity =  store.getInt("READ_BUFFER_CAPACITY", defaultCapacity);
        try {
            // valueOf throws IllegalArgumentException for a name that is not a constant; then both
            // values fall back together, e.g. a stored policy "X" with capacity 512 ends as the
            // default policy and default capacity, discarding the 512.
            OverflowPolicy policy = OverflowPolicy.valueOf(policyString);
            readBufferPolicy = policy;
            readBufferCapacity = capacity;
        } catch (IllegalArgumentException e) {
            // use default values
            readBufferPolicy = defaultPolicy;
            readBufferCapacity = defaultCapacity;
        }
    }


    /**
     * Builds settings from the store according to the stored layout version; each missing key
     * falls back to the platform default value. Throws ConfigException for an unknown version or a
     * data source type name that cannot be parsed.
     */
    public static DeviceSettings readFrom(PreferenceStore store) throws ConfigException {
        DeviceSettings settings = new DeviceSettings(false);
        // A fully defaulted instance whose fields serve only as per-key fallbacks; it is not
        // returned.
        DeviceSettings defaultSettings = new DeviceSettings();

        // A store without a version key is read as version 2, the layout writeTo produces.
        int settingsVersion = store.getInt("DEVICE_SETTINGS_VERSION", 2);
        switch (settingsVersion) {
            // The version-1 layout is the version-2 layout without CONNECT_TIMEOUT, so
            // connectTimeout stays 0 here because settings was built without defaults.
            case 1:
                settings.name = store.getString("DEVICE_NAME", defaultSettings.name);
                settings.enabled = store.getBoolean("DEVICE_ENABLED", defaultSettings.enabled);

                settings.connectAttempts = store.getInt("CONNECT_ATTEMPTS", defaultSettings.connectAttempts);
                settings.connectDelay = store.getInt("CONNECT_DELAY", defaultSettings.connectDelay);

                settings.reconnectEnabled = store.getBoolean("RECONNECT_ENABLED", defaultSettings.reconnectEnabled);
                settings.reconnectAttempts = store.getInt("RECONNECT_ATTEMPTS", defaultSettings.reconnectAttempts);
                settings.reconnectDelay = store.getInt("RECONNECT_DELAY", defaultSettings.reconnectDelay);

                settings.dataAssemblyEnabled = store.getBoolean("DATA_ASSEMBLY_ENABLED", defaultSettings.dataAssemblyEnabled);

                settings.dataTimeoutEnabled = store.getBoolean("DATA_TIMEOUT_ENABLED", defaultSettings.dataTimeoutEnabled);
                settings.dataTimeout = store.getInt("DATA_TIMEOUT", defaultSettings.dataTimeout);

                settings.dataSizeEnabled = store.getBoolean("DATA_SIZE_ENABLED", defaultSettings.dataSizeEnabled);
                settings.dataSize = store.getInt("DATA_SIZE", defaultSettings.dataSize);

                settings.dataDelimiterEnabled = store.getBoolean("DATA_DELIMITER_ENABLED", defaultSettings.dataDelimiterEnabled);

                settings.dataDelimiter = store.getString("DATA_DELIMITER", defaultSettings.dataDelimiter);
                settings.includeDelimiter = store.getBoolean("DATA_INCLUDE_DELIMITER", defaultSettings.includeDelimiter);

                settings.readBufferSettings(store, defaultSettings.readBufferPolicy, defaultSettings.readBufferCapacity);

                // writeTo stores the type with toString() and this parses it with valueOf, so the
                // two round-trip while toString returns the constant's name. Any
                // IllegalArgumentException in this block, including one thrown by load, is
                // reported as UNKNOWN_DATASOURCE_TYPE.
                String dataSourceTypeString = store.getString("DATASOURCE_TYPE", defaultSettings.dataSourceType.toString());
                try {
                    settings.dataSourceType = DataSourceType.valueOf(dataSourceTypeString);
                    settings.dataSourceSettings = DataSourceFactory.create(settings.dataSourceType);
                    settings.dataSourceSettings.load(store);
                } catch (IllegalArgumentException e) {
                    throw new ConfigException(ConfigErrorCode.UNKNOWN_DATASOURCE_TYPE);
                }
                break;
            case 2:
                settings.name = store.getString("DEVICE_NAME", defaultSettings.name);
                settings.enabled = store.getBoolean("DEVICE_ENABLED", defaultSettings.enabled);

                settings.connectAttempts = store.getInt("CONNECT_ATTEMPTS", defaultSettings.connectAttempts);
                settings.connectTimeout = store.getInt("CONNECT_TIMEOUT", defaultSettings.connectTimeout);
                settings.connectDelay = store.getInt("CONNECT_DELAY", defaultSettings.connectDelay);

                settings.reconnectEnabled = store.getBoolean("RECONNECT_ENABLED", defaultSettings.reconnectEnabled);
                settings.reconnectAttempts = store.getInt("RECONNECT_ATTEMPTS", defaultSettings.reconnectAttempts);
                settings.reconnectDelay = store.getInt("RECONNECT_DELAY", defaultSettings.reconnectDelay);

                settings.dataAssemblyEnabled = store.getBoolean("DATA_ASSEMBLY_ENABLED", defaultSettings.dataAssemblyEnabled);

                settings.dataTimeoutEnabled = store.getBoolean("DATA_TIMEOUT_ENABLED", defaultSettings.dataTimeoutEnabled);
                settings.dataTimeout = store.getInt("DATA_TIMEOUT", defaultSettings.dataTimeout);

                settings.dataSizeEnabled = store.getBoolean("DATA_SIZE_ENABLED", defaultSettings.dataSizeEnabled);
                settings.dataSize = store.getInt("DATA_SIZE", defaultSettings.dataSize);

                settings.dataDelimiterEnabled = store.getBoolean("DATA_DELIMITER_ENABLED", defaultSettings.dataDelimiterEnabled);

                settings.dataDelimiter = store.getString("DATA_DELIMITER", defaultSettings.dataDelimiter);
                settings.includeDelimiter = store.getBoolean("DATA_INCLUDE_DELIMITER", defaultSettings.includeDelimiter);

                settings.readBufferSettings(store, defaultSettings.readBufferPolicy, defaultSettings.readBufferCapacity);

                String dataSourceTypeName = store.getString("DATASOURCE_TYPE", defaultSettings.dataSourceType.toString());
                try {
                    settings.dataSourceType = DataSourceType.valueOf(dataSourceTypeName);
                    settings.dataSourceSettings = DataSourceFactory.create(settings.dataSourceType);
                    settings.dataSourceSettings.load(store);
                } catch (IllegalArgumentException e) {
                    throw new ConfigException(ConfigErrorCode.UNKNOWN_DATASOURCE_TYPE);
                }
                break;
            // Any other version, such as 0 or 3, is rejected before a partially filled object can
            // be returned.
            default:
                throw new ConfigException(ConfigErrorCode.UNKNOWN_DEVICE_VERSION);
        }

        return settings;
    }

    @Override
    public int getConnectTimeout() {
        return connectTimeout;
    }

    @Override
    public void setDataSizeEnabled(boolean dataSizeEnabled) {
        this.dataSizeEnabled = dataSizeEnabled;
    }

    @Override
    public void setDataTimeoutEnabled(boolean dataTimeoutEnabled) {
        this.dataTimeoutEnabled = dataTimeoutEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setReconnectAttempts(int reconnectAttempts) {
        this.reconnectAttempts = reconnectAttempts;
    }

    @Override
    public void setReconnectDelay(int reconnectDelay) {
        this.reconnectDelay = reconnectDelay;
    }

    public DataSourceType getDataSourceType() {
        return dataSourceType;
    }

    public String getName() {
        return name;
    }

    public int getReadBufferCapacity() {
        return readBufferCapacity;
    }

    public OverflowPolicy getReadBufferPolicy() {
        return readBufferPolicy;
    }

    public int getReconnectAttempts() {
        return reconnectAttempts;
    }

    public int getReconnectDelay() {
        return reconnectDelay;
    }

    /**
     * Assembly counts as active only when the master switch and at least one criterion are on;
     * e.g. dataAssemblyEnabled true with size, timeout and delimiter all off gives false.
     */
    public boolean isDataAssemblyActive() {
        return dataAssemblyEnabled && (dataSizeEnabled || dataTimeoutEnabled || dataDelimiterEnabled);
    }

    public boolean isDataDelimiterEnabled() {
        return dataDelimiterEnabled;
    }

    public boolean isDataSizeEnabled() {
        return dataSizeEnabled;
    }

    public boolean isDataTimeoutEnabled() {
        return dataTimeoutEnabled;
    }

    public boolean isReconnectEnabled() {
        return reconnectEnabled;
    }

    public void setReconnectEnabled(boolean reconnectEnabled) {
        this.reconnectEnabled = reconnectEnabled;
    }

    /**
     * Validity is decided entirely by the data source settings; the common fields are not checked.
     */
    public boolean isValid() {
        return dataSourceSettings.isValid();
    }

    @Override
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    @Override
    public void setDataSize(int size) {
        this.dataSize = size;
    }


    @Override
    public void setDataTimeout(int timeout) {
        this.dataTimeout = timeout;
    }


    @Override
    public int getDataSize() {
        return this.dataSize;
    }


    @Override
    public int getDataTimeout() {
        return this.dataTimeout;
    }

    public DataSource getDataSourceSettings() {
        return dataSourceSettings;
    }




    /**
     * Create a set of device settings with default values.
     */
    public DeviceSettings() {
        // Reads the platform's defaults, including its data source type, through applyDefaults.
        applyDefaults(null);
    }


    @Override
    public void setIncludeDelimiter(boolean includeDelimiter) {
        this.includeDelimiter = includeDelimiter;
    }

    @Override
    public String getDelimiter() {
        return dataDelimiter;
    }

    @Override
    public boolean isIncludeDelimiter() {
        return includeDelimiter;
    }

    @Override
    public void setReadBufferCapacity(int metric) {
        this.readBufferCapacity = metric;
    }


    /**
     * Create a set of device settings with default values for provided {@link DataSourceType}.
     * @param dataSourceType type of data source to create default settings for.
     */
    public DeviceSettings(DataSourceType dataSourceType) {
        applyDefaults(dataSourceType);
    }



    /**
     * All fields are taken over from reference; the data source settings come from
     * reference.dataSourceSettings.copy() instead of sharing the same reference, while the other
     * fields are primitives, strings and enum values.
     */
    public DeviceSettings(DeviceSettings reference) {
        name = reference.name;
        enabled = reference.enabled;

        connectAttempts = reference.connectAttempts;
        connectTimeout = reference.connectTimeout;
        connectDelay = reference.connectDelay;

        reconnectEnabled = reference.reconnectEnabled;
        reconnectAttempts = reference.reconnectAttempts;
        reconnectDelay = reference.reconnectDelay;

        dataAssemblyEnabled = reference.dataAssemblyEnabled;

        dataTimeoutEnabled = reference.dataTimeoutEnabled;
        dataTimeout = reference.dataTimeout;

        dataSizeEnabled = reference.dataSizeEnabled;
        dataSize = reference.dataSize;

        dataDelimiterEnabled = reference.dataDelimiterEnabled;
        dataDelimiter = reference.dataDelimiter;
        includeDelimiter = reference.includeDelimiter;

        readBufferPolicy = reference.readBufferPolicy;
        readBufferCapacity = reference.readBufferCapacity;

        dataSourceType = reference.dataSourceType;
        dataSourceSettings = reference.dataSourceSettings.copy();
    }

    @Override
    public int getConnectAttempts() {
        return connectAttempts;
    }

    @Override
    public void setConnectAttempts(int connectAttempts) {
        this.connectAttempts = connectAttempts;
    }

    @Override
    public void setDataAssemblyEnabled(boolean dataAssemblyEnabled) {
        this.dataAssemblyEnabled = dataAssemblyEnabled;
    }

    @Override
    public void setDelimiter(String delim) {
        // A null delimiter is stored as an empty string, so writeTo never puts a null
        // DATA_DELIMITER from this setter.
        this.dataDelimiter = (delim != null) ? delim : "";
    }

    @Override
    public void setReadBufferPolicy(OverflowPolicy readBufferPolicy) {
        this.readBufferPolicy = readBufferPolicy;
    }

    /**
     * Create a set of device settings without default values for the provided {@link DataSourceType}.
     * @param dataSourceType type of data source to set.
     * @return the new device settings.
     */
    public static DeviceSettings forType(DataSourceType dataSourceType) {
        // Only the type is set; every other field, including dataSourceSettings, keeps its Java
        // default, and isValid and writeTo both dereference dataSourceSettings.
        DeviceSettings deviceSettings = new DeviceSettings(false);
        deviceSettings.dataSourceType = dataSourceType;
        return deviceSettings;
    }

    /**
     * Store device settings in preference store.
     * @param store the store to save settings.
     */
    public void writeTo(PreferenceStore store) {
        // The store is cleared before anything is put, so the keys written below, the data
        // source's own keys included, are what this write leaves behind.
        store.clear();

        // Always writes version 2, whose layout includes CONNECT_TIMEOUT and matches readFrom's
        // case 2.
        store.putInt("DEVICE_SETTINGS_VERSION", 2);
        store.putString("DEVICE_NAME", name);
        store.putBoolean("DEVICE_ENABLED", enabled);

        store.putInt("CONNECT_ATTEMPTS", connectAttempts);
        store.putInt("CONNECT_TIMEOUT", connectTimeout);
        store.putInt("CONNECT_DELAY", connectDelay);

        store.putBoolean("RECONNECT_ENABLED", reconnectEnabled);
        store.putInt("RECONNECT_ATTEMPTS", reconnectAttempts);
        store.putInt("RECONNECT_DELAY", reconnectDelay);

        store.putBoolean("DATA_ASSEMBLY_ENABLED", dataAssemblyEnabled);

        store.putBoolean("DATA_TIMEOUT_ENABLED", dataTimeoutEnabled);
        store.putInt("DATA_TIMEOUT", dataTimeout);

        store.putBoolean("DATA_SIZE_ENABLED", dataSizeEnabled);
        store.putInt("DATA_SIZE", dataSize);

        store.putBoolean("DATA_DELIMITER_ENABLED", dataDelimiterEnabled);
        store.putString("DATA_DELIMITER", dataDelimiter);
        store.putBoolean("DATA_INCLUDE_DELIMITER", includeDelimiter);

        // Stored by enum name, which readBufferSettings parses back with valueOf.
        store.putString("READ_BUFFER_POLICY", readBufferPolicy.name());
        store.putInt("READ_BUFFER_CAPACITY", readBufferCapacity);

        store.putString("DATASOURCE_TYPE", dataSourceType.toString());
        // The source-specific keys go into the same store after the common keys, mirroring
        // readFrom, which calls load only after parsing DATASOURCE_TYPE.
        dataSourceSettings.save(store);

        // Commit runs once, after the common keys and the data source's keys have all been put.
        store.commit();
    }

    @Override
    public void setName(String name) {
        this.name = (name != null) ? name : "";
    }

    /**
     * @return the connectDelay
     */
    public int getConnectDelay() {
        return connectDelay;
    }

    /**
     * @param connectDelay the connectDelay to set
     */
    @Override
    public void setConnectDelay(int connectDelay) {
        this.connectDelay = connectDelay;
    }

    @Override
    public void setDataDelimiterEnabled(boolean dataDelimiterEnabled) {
        this.dataDelimiterEnabled = dataDelimiterEnabled;
    }


}
