/*
 * Value holder that pairs a trip flag with a history list and derives equality, hash and text form
 * from both fields.
 */
package app.blocking3;

import java.util.List;

public final class TripResult {

    public final Object history;
    public final boolean trip;

    public TripResult(boolean trip, List history) {
        this.history = history;
        this.trip = trip;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TripResult)) {
            return false;
        }
        TripResult result = (TripResult) obj;
        return history.equals(result.history) && trip == result.trip;
    }

    @Override
    public int hashCode() {
        // The hash multiplies history's hash by 31 and adds the flag's hash, so it is consistent
        // with equals, which compares the same two fields.
        return (history.hashCode() * 31) + Boolean.hashCode(trip);
    }

    @Override
    public String toString() {
        return "Result(history=" + history + ", trip=" + trip + ")";
    }
}
