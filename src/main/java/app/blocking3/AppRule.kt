/*
 * Pairs a package name with a Verdict as a RuleHolder, and compares and hashes rules by both
 * fields.
 */
package app.blocking3

import app.blocking.Verdict

data class AppRule(override val pkg: String, val rule: Verdict) : RuleHolder {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppRule) return false

        if (pkg != other.pkg) return false
        if (rule != other.rule) return false

        return true
    }

    /**
     * Mixes both fields with the usual 31 multiplier, so rules that are equal also hash alike.
     */
    override fun hashCode(): Int = 31 * pkg.hashCode() + rule.hashCode()

    override fun toString(): String = "App(pkg=$pkg, rule=$rule)"
}
