package unnamed;

/**
 * Animation set record for one set id (Game.animationData); id is narrowed to a byte.
 */
public final class MapData
{
   public byte id;
   public byte[] actions;
   public byte[][] sequences;
   public byte[][] parts;
   public short[][] partOffsets;
   public short[][] bodyBoxes;
   public short[][] footBoxes;
   public short[][] attackBoxes;
   public static byte count = 0;
   public MapData(int id) {
      this.id = -1;
      this.id = (byte)id;
      // Only this constructor increments the shared count; the noCount variant leaves it
      // unchanged.
      count++;
   }
   public MapData(int id, boolean noCount) {
      this.id = -1;
      this.id = (byte)id;
   }
}
