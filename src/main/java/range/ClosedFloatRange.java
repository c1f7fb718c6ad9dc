/*
 * Closed range of floats that counts as empty when start is not at most endInclusive, with every
 * empty range equal to every other.
 */
package range;

import kotlin.ranges.ClosedFloatingPointRange;

public final class ClosedFloatRange implements ClosedFloatingPointRange {
   public final float start;
   public final float endInclusive;

   public ClosedFloatRange(float start, float endInclusive) {
      this.start = start;
      this.endInclusive = endInclusive;
   }

   public final Float getStart() { return start; }

   public final Float getEndInclusive() { return endInclusive; }

   @Override
   public final boolean contains(Comparable value) {
      // The library default checks start <= value <= endInclusive through lessThanOrEquals.
      return ClosedFloatingPointRange.DefaultImpls.contains(this, value);
   }

   @Override
   public final boolean isEmpty() {
      // A negated <= makes a NaN bound empty: for 1..NaN the comparison is false, so isEmpty
      // returns true.
      return !(this.start <= this.endInclusive);
   }

   public final boolean lessThanOrEquals(Comparable a, Comparable b) {
      // Both arguments must be Numbers; anything else throws ClassCastException.
      return ((Number)a).floatValue() <= ((Number)b).floatValue();
   }

   @Override
   public final boolean equals(Object other) {
      if (other instanceof ClosedFloatRange) {
         // Any two empty ranges are equal whatever their bounds, e.g. 2..1 equals 5..0.
         if (this.isEmpty() && ((ClosedFloatRange)other).isEmpty()) {
            return true;
         } else {
            return this.start == ((ClosedFloatRange)other).start && this.endInclusive == ((ClosedFloatRange)other).endInclusive;
         }
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      // Empty ranges all hash to -1, matching equals; others combine the two bounds' hashes.
      return this.isEmpty() ? -1 : Float.hashCode(this.start) * 31 + Float.hashCode(this.endInclusive);
   }

   @Override
   public final String toString() {
      return this.start + ".." + this.endInclusive;
   }
}
