/*
 * Integer range over IntProgression's first and last, empty when first exceeds last, with all
 * empty ranges equal.
 */
package range;

import kotlin.ranges.IntProgression;

public final class IntRange extends IntProgression {
   public static final IntRange EMPTY;

   static {
      // 1..0 with step 1 is the shared empty range.
      EMPTY = new IntRange(1, 0, 1);
   }

   public IntRange(int start, int endInclusive, int step) {
      super(start, endInclusive, step);
   }

   public final boolean contains(int value) {
      // Only the bounds are checked, not the step.
      return getFirst() <= value && value <= getLast();
   }

   @Override
   public final boolean equals(Object other) {
      if (other instanceof IntRange) {
         if (this.isEmpty() && ((IntRange)other).isEmpty()) {
            return true;
         } else {
            // Step is ignored: ranges with the same first and last are equal.
            return getFirst() == ((IntProgression)other).getFirst() && getLast() == ((IntProgression)other).getLast();
         }
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Empty ranges hash to -1; otherwise first * 31 + last, with int overflow wrapping.
      return this.isEmpty() ? -1 : getFirst() * 31 + getLast();
   }

   @Override
   public final boolean isEmpty() {
      return getFirst() > getLast();
   }

   @Override
   public final String toString() {
      return getFirst() + ".." + getLast();
   }
}
