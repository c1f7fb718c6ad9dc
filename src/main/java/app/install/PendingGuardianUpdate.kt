/*
 * Holds a version name and an install instant as one value with data-class equality.
 */
package app.install

import java.time.Instant

data class PendingGuardianUpdate(val versionName: String, val installAt: Instant)
