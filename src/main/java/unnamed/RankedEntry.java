/*
 * Holds one ranked entry of goals, shots, a striker index and a name, ranks it against another
 * entry, maps a ratio to a percent-band label, and saves or loads its fields as binary.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RankedEntry
   implements StateSerializable, Texts
{
   public int goals;
   public int shots;
   public int strikerIndex;
   public String name;

   {
      // Runs before any constructor body, so every new entry starts with zero goals and shots and
      // an empty name.
      reset();
   }

   public RankedEntry()
   {
   }

   public void reset()
   {
      goals = 0;
      shots = 0;
      name = "";
   }

   public StateSerializable copy()
   {
      return new RankedEntry();
   }

   public String getLabel()
   {
      return VectorMath.text(105);
   }

   // Higher goals wins; on equal goals the lower tie-break value wins.
   public boolean isRankedAbove(StateSerializable s)
   {
      boolean flag = false;
      // Throws ClassCastException unless s is a RankedEntry. Equal goals and equal tie-break give
      // false.
      RankedEntry ranked = (RankedEntry) s;
      if (goals > ranked.goals)
      {
         flag = true;
      }
      if (goals == ranked.goals &&
          shots < ranked.shots)
      {
         flag = true;
      }

      return flag;
   }

   public String percentLabel(int i, int j)
   {
      // Integer division truncates: i=3, j=20 gives 15 and picks text 122; j=0 throws
      // ArithmeticException, and a k below 0 or above 100 falls through to an empty string.
      int k = (100 * i) / j;
      if (k >= 0 && k <= 1)
         return VectorMath.text(118);
      if (k >= 2 && k <= 3)
         return VectorMath.text(119);
      if (k >= 4 && k <= 7)
         return VectorMath.text(120);
      if (k >= 8 && k <= 14)
         return VectorMath.text(121);
      if (k >= 15 && k <= 29)
         return VectorMath.text(122);
      if (k >= 30 && k <= 49)
         return VectorMath.text(123);
      if (k >= 50 && k <= 99)
         return VectorMath.text(124);
      if (k == 100)
         return VectorMath.text(125);
      else
         return "";
   }

   public void writeTo(DataOutputStream out)
   {
      try
      {
         out.writeInt(goals);
         out.writeInt(shots);
         out.writeInt(strikerIndex);
         VectorMath.writeString(out, name);
      }
      catch (Exception e)
      {
      }
   }

   public void readFrom(DataInputStream in)
      throws IOException
   {
      // Reads in the same order writeTo writes, goals, shots, strikerIndex, name; the two orders
      // must change together.
      goals = in.readInt();
      shots = in.readInt();
      strikerIndex = in.readInt();
      name = VectorMath.readString(in);
   }
}
