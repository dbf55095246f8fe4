package unnamed;

/**
 * Tile map record for one map type id; id is narrowed to a byte.
 */
public final class MapData
{
   public byte type;
   public byte[] tileIds;
   public byte[][] tileRows;
   public byte[][] attrRows;
   public short[][] xCoords;
   public short[][] yCoords;
   public short[][] widths;
   public short[][] heights;
   public static byte count = 0;
   public MapData(int id) {
      type = -1;
      type = (byte)id;
      // Only this constructor increments the shared count; the noCount variant leaves it
      // unchanged.
      count++;
   }
   public MapData(int id, boolean noCount) {
      type = -1;
      type = (byte)id;
   }
}
