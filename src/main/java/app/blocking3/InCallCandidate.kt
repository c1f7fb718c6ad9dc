/*
 * Pairs a package name with a system flag, compared as a value type.
 */
package app.blocking3

data class InCallCandidate(val pkg: String, val system: Boolean)
