package app.connection;

/**
 * DataSource object factory.
 */
public class DataSourceFactory
{

   /**
    * Creates an instance of the requested data source.
    * 
    * @param type the data source type to use.
    * @return The created data source.
    */
   public static DataSource create(DataSourceType type)
   {
      // A null type throws NullPointerException here before any case is reached.
      switch (type)
      {
      case BLUETOOTH_CLIENT:
         return new BluetoothDataSource();
      case BLUETOOTH_SERVER:
         return new SppDataSource();
      case HTTP_CLIENT:
         return new HttpDataSource();
      case TCP_CLIENT:
         return new TcpClientDataSource();
      case TCP_SERVER:
         return new TcpServerDataSource();
      case UDP_CLIENT:
         return new UdpClientDataSource();
      case UDP_SERVER:
         return new UdpServerDataSource();
      case WEBSOCKET_CLIENT:
         // The WebSocket client type is built from its settings class, and the server type from a
         // plain PortDataSource.
         return new WebSocketClientSettings();
      case WEBSOCKET_SERVER:
         return new PortDataSource();
      default:
         // Reached only if a constant is added to DataSourceType without a matching case here.
         throw new EnumConstantNotPresentException(DataSourceType.class, "Unknown data source type!");
      }
   }
}
