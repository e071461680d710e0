/*
 * Settings for a Bluetooth client target: device address, display name, channel number and the
 * insecure flag, persisted through a PreferenceStore. writeFields packs address, name and channel
 * into one JSON array string and stores the flag under its own key. readFields reverses this with
 * parseJson. isValid stays false while the address still equals the placeholder set by the default
 * constructor.
 */
package app.connection;

import app.stdio.PreferenceStore;
import app.device.status.ConfigErrorCode;
import app.device.status.ConfigException;

import com.milerio.android.net.NetUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class BluetoothDataSource extends DataSource {

    public final static DataSourceType type = BluetoothClientConnection.type;

    private String address;
    private String name;
    private int channel;
    private boolean insecure;

    public BluetoothDataSource() {
        super();

        // These defaults match the fallback used in readFields, so an empty store yields the same
        // values as a new instance.
        this.address = "00:00:00:00:00:00";
        this.name = "Unknown";
        this.channel = 7936;
        this.insecure = true;
    }

    public BluetoothDataSource(String address, String name, int channel, boolean insecure) {
        super();

        // Null address or name becomes an empty string. Every path that assigns these fields goes
        // through such a check, so the getters never return null.
        this.address = address != null ? address : "";
        this.name = name != null ? name : "";
        this.channel = channel;
        this.insecure = insecure;
    }

    /**
     * Example: toJson("AA", "Dev", 5) gives the string ["AA","Dev",5].
     */
    public static String toJson(String address, String name, int channel) {
        JSONArray array = new JSONArray();
        array.put(address);
        array.put(name);
        array.put(channel);

        return array.toString();
    }
    

    /**
     * Always returns a three-element array. Null input leaves all three elements null. A JSON
     * error is printed and leaves null every element from the failing one onward.
     */
    static public String[] parseJson(String encoded) {
        String[] result = new String[3];

        if (encoded != null) {
            try {
                JSONArray array = new JSONArray(encoded);
                result[0] = array.getString(0);
                result[1] = array.getString(1);
                // The channel comes back as a decimal string; for example, 5 becomes "5".
                result[2] = Integer.toString(array.getInt(2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }
    
    
    public void setAddress(String address) {
        this.address = address != null ? address : "";  
    }

    public void setName(String name) {
        this.name = name != null ? name : "";
    }
    
    
    // validation .............................

    @Override
    public boolean isValid()
    { return !NetUtils.equalStrings(address, "00:00:00:00:00:00");
    }

    
    // getter ..................................
    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public boolean isInsecure() {
        return insecure;
    }


    // normal methods ..........................

    @Override
    public DataSourceType getType() {
        return type;
    }

    @Override
    public DataSource copy() {
        // The copy is a separate instance carrying the same four values.
        return new BluetoothDataSource(address, name, channel, insecure);
    }

    
    /**
     * RFCOMM_INSECURE stores the insecure flag as is; readFields reads it back the same way.
     */
    @Override
    protected void writeFields(PreferenceStore config, int version)
    {  config.putString("BLUETOOTH_DEVICE", toJson(address, name, channel));
       // The flag is written after the JSON string. The same key is read back in readFields with
       // true as the default.
       config.putBoolean("RFCOMM_INSECURE", insecure);
    }
    

 
    @Override
    protected void readFields(PreferenceStore config, int version) throws ConfigException {
        // Only version 1 is understood; any other version throws ConfigException.
        if (version == 1) {
            // A missing key falls back to JSON built from the constructor defaults.
            String data = config.getString("BLUETOOTH_DEVICE", toJson("00:00:00:00:00:00", "Unknown", 7936));
            this.insecure = config.getBoolean("RFCOMM_INSECURE", true);

            String[] array = parseJson(data);
            this.setAddress(array[0]);
            this.setName(array[1]);
            // If parseJson failed, array[2] is null and parseInt throws NumberFormatException. The
            // setters above have already turned a null address or name into "".
            this.channel = Integer.parseInt(array[2]);
        } else {
            throw new ConfigException(ConfigErrorCode.UNKNOWN_DATASOURCE_VERSION);
        }
    }


    @Override
    public int getVersion() {
        return 1;
    }
}
