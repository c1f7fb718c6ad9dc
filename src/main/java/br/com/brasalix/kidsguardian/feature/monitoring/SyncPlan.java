/*
 * Value class of four flags, whose equality, hash and text are all built from the four flags.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import app.di.ComposeUtils;

public final class SyncPlan {
    public final boolean rules;
    public final boolean installOnly;
    public final boolean appearance;
    public final boolean control;

    public SyncPlan(boolean rules, boolean installOnly, boolean appearance, boolean control) {
        this.rules = rules;
        this.installOnly = installOnly;
        this.appearance = appearance;
        this.control = control;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof SyncPlan)) return false;

        SyncPlan that = (SyncPlan) other;
        // Two plans are equal only when each of the four flags matches.
        if (this.rules != that.rules) return false;
        if (this.installOnly != that.installOnly) return false;
        if (this.appearance != that.appearance) return false;
        return this.control == that.control;
    }

    @Override
    public int hashCode() {
        // Starts from the hash of rules times 31 and folds in installOnly, then appearance,
        // through ComposeUtils.hashBoolean with 31. The hash of control is added last, so equal
        // plans hash alike.
        int result = ComposeUtils.hashBoolean(ComposeUtils.hashBoolean(Boolean.hashCode(rules) * 31, 31, installOnly), 31, appearance);
        return Boolean.hashCode(control) + result;
    }

    @Override
    public String toString() {
        return "SyncPlan(rules=" + rules + ", installOnly=" + installOnly + ", appearance=" + appearance + ", control=" + control + ")";
    }
}
