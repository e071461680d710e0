package app.connection;

/**
 * UDP server data source: the local port to listen on.
 */
public class UdpServerDataSource extends AbstractPortDataSource
{ public final static DataSourceType type = UdpServerConnection.type;

  public UdpServerDataSource()
  { super();
  }

  public UdpServerDataSource(int port)
  { super(port);
  }


  // normal methods .............................
  @Override
  public DataSourceType getType()
  { return type;
  }

  @Override
  public DataSource copy()
  { return new UdpServerDataSource(this.port);
  }
}
