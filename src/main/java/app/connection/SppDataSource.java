/*
 * Holds the service name that BluetoothServerConnection passes to openSession when it starts
 * listening. The name is persisted under SERVICE_NAME, and only storage version 1 is accepted.
 */
package app.connection;

import app.stdio.PreferenceStore;
import app.device.status.ConfigErrorCode;
import app.device.status.ConfigException;

public class SppDataSource extends DataSource
{ public final static DataSourceType type = BluetoothServerConnection.type;

  private String serviceName;


  /**
   * This default also serves as the fallback in readFields, so a missing key restores it.
   */
  public SppDataSource()
  { this.serviceName = "Example SPP";
  }

  /**
   * Null becomes "", so getServiceName never returns null from these constructors.
   */
  public SppDataSource(String serviceName)
  { if (serviceName == null) serviceName = "";

    this.serviceName = serviceName;
  }


  @Override
  public DataSourceType getType()
  { return type;
  }

  public String getServiceName() { return this.serviceName; }

  @Override

  protected void writeFields(PreferenceStore config, int version)
  { config.putString("SERVICE_NAME", this.getServiceName());
  }


  @Override
  protected void readFields(PreferenceStore config, int version)   throws ConfigException
  { if (version == 1)
    { this.serviceName = config.getString("SERVICE_NAME", "Example SPP");
    }
    else
      throw new ConfigException(ConfigErrorCode.UNKNOWN_DATASOURCE_VERSION);
  }


  // normal methods .............................
  @Override
  public DataSource copy()
  { return new SppDataSource(this.serviceName);
  }
  
  @Override
  public int getVersion()
  { return 1;
  }
}
