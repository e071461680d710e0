package app.connection;

import java.util.Arrays;

class ServerStream implements ByteStream
{
   final ConnectionEventHandler owner;

   private byte[] pending;

   public ServerStream(ConnectionEventHandler owner)
   {
      this.owner = owner;
   }

   @Override
   public int read(byte[] buffer, int offset, int size) throws InterruptedException
   {
      int len = 0;

      String data = pending != null ? null : (String) owner.connection.getReceivedMessages().take();

      if (data == null || !data.equals("\u0004"))
      {
         byte[] bytes = data == null ? pending : data.getBytes();
         pending = null;
         len = bytes.length;
         if (len > size)
         {
            pending = Arrays.copyOfRange(bytes, size, len);
            len = size;
         }
         System.arraycopy(bytes, 0, buffer, offset, len);
      }
      else
         len = -1;

      return len;
   }

   @Override
   public void close()
   {
      owner.connection.disconnect();

   }

   @Override
   public boolean isOpen()
   {
      try
      {
         return owner.connection.isConnected();
      }
      catch (Exception x)
      {
         return false;
      }
   }

   @Override
   public void reset()
   {
   }

   @Override
   public String getName()
   {
      if ((owner.connection != null) && (owner.connection.getRemoteAddress() != null))
      {
         return owner.connection.getRemoteAddress().toString();
      }

      return null;
   }

   @Override
   public void send(Object data)
   {
   }

   @Override
   public void write(byte[] buffer, int offset, int size, String encoding)
   {
      byte[] msgBytes = Arrays.copyOfRange(buffer, offset, size + offset);
      owner.connection.send(msgBytes);
   }
}
