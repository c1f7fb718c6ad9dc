/*
 * Value holder for a day and two maps from string keys to durations, named base and last;
 * equality, hash and text form use all three fields.
 */
package app.blocking3;

import java.time.LocalDate;
import java.time.Duration;
import java.util.Map;

public final class TripState {
    public final Map<String, Duration> base;

    public final LocalDate day;
    public final Map<String, Duration> last;

    public TripState(LocalDate day, Map<String, Duration> base, Map<String, Duration> last) {
        this.day = day;
        this.base = base;
        this.last = last;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TripState)) {
            return false;
        }
        TripState state = (TripState) obj;
        return day.equals(state.day) && base.equals(state.base) && last.equals(state.last);
    }

    @Override
    public int hashCode() {
        // Uses the usual chain with a multiplier of 31, ((day*31)+base)*31+last, so equal states
        // give equal hashes.
        return last.hashCode() + ((base.hashCode() + (day.hashCode() * 31)) * 31);
    }

    @Override
    public String toString() {
        return "State(day=" + day + ", base=" + base + ", last=" + last + ")";
    }
}
