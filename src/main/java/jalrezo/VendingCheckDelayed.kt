package jalrezo

import kotlinx.coroutines.withTimeoutOrNull

/**
 * Waits up to 10 s for the Play Store to come to the foreground; false on timeout.
 */
internal class VendingCheckDelayed(private val host : InstallHelper) {
    /**
     * The timeout cancels the poll at its delay, which turns the endless wait into false.
     */
    suspend operator fun invoke(): Boolean = withTimeoutOrNull(10000L) { VendingPackageWaiter(host)() } ?: false
}
