/*
 * Runs the receiver's runIfNotExpired with a MaintenanceAction built for kind 0, or for kind 1 for
 * any other kind.
 */
package app.ui

private class BoundActionRef(private val receiver: GuardianViewModel, private val kind: Int) : () -> Unit {
    override fun invoke() { when (kind) {
        0 -> receiver.runIfNotExpired(MaintenanceAction(receiver, 0))
        else -> receiver.runIfNotExpired(MaintenanceAction(receiver, 1))
    } }
}
