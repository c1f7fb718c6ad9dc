/*
 * Acts as a predicate that is true only for a package found in none of the four blocked sets and
 * not in the policy's packageNames.
 */
package app.install

import app.blocking.AppDescriptor

class OverrideFilter(
    private val policy: AppDescriptor,
    private val blockedA: Set<String>,
    private val blockedB: Set<String>,
    private val blockedC: Set<String>,
    private val blockedD: Set<String>,
) : Function1<String, Boolean> {
    override fun invoke(pkg: String): Boolean =
        pkg !in blockedA &&
            pkg !in blockedB &&
            pkg !in blockedC &&
            pkg !in policy.packageNames &&
            pkg !in blockedD
}
