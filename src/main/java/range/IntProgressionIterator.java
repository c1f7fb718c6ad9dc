/*
 * Iterates an integer progression from first toward last by step, counting down when step is not
 * positive.
 */
package range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntProgressionIterator extends IntIterator {
   public final int step;
   public final int finalElement;
   public boolean hasNext;
   public int next;

   public IntProgressionIterator(int first, int last, int step) {
      this.step = step;
      this.finalElement = last;
      // Positive steps need first <= last, others first >= last; e.g. (5, 1, -2) yields 5, 3, 1.
      this.hasNext = step > 0 ? first <= last : first >= last;
      // An empty progression starts at the final element so that the next call throws.
      this.next = this.hasNext ? first : this.finalElement;
   }

   @Override
   public final boolean hasNext() {
      return this.hasNext;
   }

   @Override
   public final int nextInt() {
      int value = this.next;
      // Iteration stops only when next equals finalElement exactly, so last must be reachable from
      // first by whole steps.
      if (value == this.finalElement) {
         if (!this.hasNext) {
            // Thrown once the final element has been returned, or on the first call for an empty
            // progression.
            throw new NoSuchElementException();
         }
         this.hasNext = false;
      } else {
         this.next = this.step + value;
      }
      return value;
   }
}
