/*
 * Immutable holder of three minute counts and a flag, with equality, hashing and text built over
 * all four fields.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import app.di.ComposeUtils;

public final class UsageExtras {
    public final int remainingMinutes;
    public final int dailyLimitMinutes;
    public final int usedMinutes;
    public final boolean isWithinAllowedTime;

    /**
     * The constructor checks nothing, so negative or inconsistent minutes, such as used minutes
     * above the limit, are stored as given.
     */
    public UsageExtras(int remainingMinutes, int dailyLimitMinutes, int usedMinutes, boolean isWithinAllowedTime) {
        this.remainingMinutes = remainingMinutes;
        this.dailyLimitMinutes = dailyLimitMinutes;
        this.usedMinutes = usedMinutes;
        this.isWithinAllowedTime = isWithinAllowedTime;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof UsageExtras)) return false;

        UsageExtras that = (UsageExtras) other;
        // Equality requires each of the four fields to match.
        if (this.remainingMinutes != that.remainingMinutes) return false;
        if (this.dailyLimitMinutes != that.dailyLimitMinutes) return false;
        if (this.usedMinutes != that.usedMinutes) return false;
        return this.isWithinAllowedTime == that.isWithinAllowedTime;
    }

    @Override
    public int hashCode() {
        // Starts from the hash of remainingMinutes times 31 and folds in the daily limit and then
        // used minutes through ComposeUtils.hashInt. The hash of the flag is added last.
        int result = Integer.hashCode(remainingMinutes) * 31;
        result = ComposeUtils.hashInt(dailyLimitMinutes, result, 31);
        result = ComposeUtils.hashInt(usedMinutes, result, 31);
        return Boolean.hashCode(isWithinAllowedTime) + result;
    }

    @Override
    public String toString() {
        // The text begins with Extras rather than the class name.
        return "Extras(remainingMinutes=" + remainingMinutes + ", dailyLimitMinutes=" + dailyLimitMinutes + ", usedMinutes=" + usedMinutes
                + ", isWithinAllowedTime=" + isWithinAllowedTime + ")";
    }
}
