/*
 * Lists the supported connection kinds and sorts each into server side or client side.
 */
package app.connection;

public enum DataSourceType
{
   BLUETOOTH_CLIENT, BLUETOOTH_SERVER, HTTP_CLIENT, TCP_CLIENT, TCP_SERVER, UDP_CLIENT, UDP_SERVER, WEBSOCKET_CLIENT, WEBSOCKET_SERVER;

   public boolean isServer()
   {
      switch (this)
      {
      case TCP_SERVER:
      case UDP_SERVER:
      case BLUETOOTH_SERVER:
      case WEBSOCKET_SERVER:
         return true;
      default:
         return false;
      }
   }

   public boolean isClientSide()
   {
      // HTTP_CLIENT counts as neither side, so both checks return false for it.
      return !isServer() && this != HTTP_CLIENT;
   }
}
