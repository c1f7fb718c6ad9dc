package app.ui

/**
 * A null title drops the dialog's title slot.
 */
data class HomePopup(val title: String?, val text: String, val requestFor: HomeTile?) {
    /** A popup for a request the panel recorded and has not answered, polled under [launchId]. */
    interface AppRequestCreated { val launchId: String }

    companion object {
        /** A refused code: the message alone. */
        fun PinError(message: String) = HomePopup(null, message, null)

        /** A code outcome to read; an expired one (the gate locked) keeps the parents' code title. */
        fun PinReveal(message: String, expired: Boolean) = HomePopup(if (expired) "Código dos responsáveis" else null, message, null)
    }
}
