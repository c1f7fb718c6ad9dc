/*
 * Holds a device's per-app block states, its categories and its budget as one value, compared and
 * hashed by the contents of all three fields.
 */
package app.blocking;

import java.util.LinkedHashMap;

/** Plano do device: estados dos apps, categorias e orçamento. */
public final class DevicePlan {
    public final LinkedHashMap<String, BlockState> states;
    /**
     * Raw map with no type arguments, so its entries are unchecked; equality still compares them
     * by content.
     */
    public final LinkedHashMap categories;
    public final DeviceBudget budget;

    public DevicePlan(LinkedHashMap<String, BlockState> states, LinkedHashMap categories, DeviceBudget budget) {
        this.states = states;
        this.categories = categories;
        this.budget = budget;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DevicePlan)) {
            return false;
        }
        DevicePlan other = (DevicePlan) o;
        if (!states.equals(other.states)) {
            return false;
        }
        if (!categories.equals(other.categories)) {
            return false;
        }
        if (!budget.equals(other.budget)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the hashes in field order: with hashes 1, 2 and 3 the result is (1*31+2)*31+3 =
        // 1026, and int overflow simply wraps.
        int result = states.hashCode() * 31;
        result = (categories.hashCode() + result) * 31;
        return budget.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "DevicePlan(states=" + states + ", categories=" + categories + ", budget=" + budget + ")";
    }
}
