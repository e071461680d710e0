package app.connection;

import java.util.ArrayList;

/**
 * Keeps the channels in insertion order, so an index returned by add stays valid.
 */
public class StreamList
{
   /**
    * Container.
    */
   private ArrayList channels = new ArrayList();

   /**
    * Creates an empty list.
    */
   public StreamList()
   {
      // nothing to do
   }

   /**
    * Adds a channel to the list.
    * 
    * @param channel the channel to add
    * @return the index of the added channel, or -1 if it was not added
    */
   public int add(ByteStream channel)
   {
      if (channels.add(channel))
      {
         // The new channel always lands at the end, so its index is the size minus one.
         return channels.size() - 1;
      }
      return -1;
   }

   /**
    * Returns the channel at the given index.
    * 
    * @param index the index of the channel
    * @return the channel, or <i>null</i> if the index is beyond the end of the list
    */
   public ByteStream get(int index)
   {
      // A negative index is not caught here and reaches the list's own bounds check.
      if (index < channels.size())
         return (ByteStream) channels.get(index);
      else
         return null;
   }
}
