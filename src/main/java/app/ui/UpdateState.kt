package app.ui

import app.install.PendingGuardianUpdate

/** The footer's update line. */
sealed class UpdateState(val text: String, val canInstallNow: Boolean, val installing: Boolean) {
    data object UpToDate : UpdateState("Versão mais recente", false, false)
    data class Available(val versionName: String, val notice: String) : UpdateState(notice, true, false)
    data object Failed : UpdateState("Atualização indisponível", true, false)
    data object Checking : UpdateState("Verificando atualização...", false, false)
    data class Installing(val notice: String) : UpdateState(notice, false, true)

    companion object {
        /** A pending update is available until its install time, then installing. */
        fun of(pending: PendingGuardianUpdate?, notice: UpdateFooter?): UpdateState? = when {
            pending == null || notice == null -> null
            notice.canInstallNow -> Available(pending.versionName, notice.text)
            else -> Installing(notice.text)
        }
    }
}

/** One outcome the launcher reports: a request result or a code gate result. */
class PinEvent(value: Any?) {
    val message: String = (value as? UnlockResult)?.message ?: value.toString()
    val isError: Boolean = value is UnlockResult && value != UnlockResult.Success
    val expired: Boolean = value == UnlockResult.Locked
}
