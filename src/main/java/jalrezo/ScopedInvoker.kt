/*
 * Forwards each call to the wrapped poller and returns its result as an untyped value.
 */
package jalrezo

class ScopedInvoker(private val delegate: InstallStatusPoller) {
    suspend operator fun invoke(): Any? = delegate.invoke()
}
