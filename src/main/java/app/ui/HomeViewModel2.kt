package app.ui

import android.content.Intent
import android.util.Log
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.blocking3.BlockMode
import app.blocking3.BlockedState
import app.blocking3.LockState
import app.data.SecureStore
import app.install.DialerPackages
import app.install.LockStateHolder
import app.settings.WallpaperRepository
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import logging.LogFormat
import java.time.Instant

/**
 * View model of the manual-block screen: shows why the device is blocked and takes the guardian's
 * unlock code, which opens an unlock window through [saver].
 */
internal class HomeViewModel2(
    private val prefs: WallpaperRepository,
    private val manualBlock: LockStateHolder,
    saver: TimestampSaver,
) : ViewModel() {
    /** The code entry's error text; null when there is none. */
    @JvmField val error = MutableStateFlow<String?>(null)
    val errorState: StateFlow<String?> = error.asStateFlow()

    /** Set while a code is being checked. */
    @JvmField val busy = MutableStateFlow(false)

    private val codeEntry = MutableStateFlow(false)
    /** Whether the code entry is shown instead of the block message. */
    val codeEntryMode: StateFlow<Boolean> = codeEntry.asStateFlow()

    /** The current manual block, with the task the guardian asked for. */
    val blockState: Flow<BlockedState> = manualBlock.prefsFlow.filterIsInstance<BlockedState>()

    private val scheduler = LockoutScheduler(
        LockoutGuard(LockState.UNLOCK, SecureStore(prefs, stringPreferencesKey("lockout_unlock"))),
        saver::saveTimestamp,
    )

    fun enterCodeEntry() {
        codeEntry.value = true
    }

    /** Checks [code]; a right one opens the unlock window, a wrong one shows why it failed. */
    fun submit(code: String) {
        if (!busy.compareAndSet(false, true)) return
        error.value = null
        viewModelScope.launch {
            try {
                val result = scheduler.attemptAndLock(prefs.secret.first(), code.trim(), Instant.now())
                if (result != UnlockResult.Success) error.value = result.message
            } finally {
                busy.value = false
            }
        }
    }

    /** Opens the default dialer so the child can call a guardian. */
    fun contactCaregiver() {
        val context = prefs.context
        val started = DialerPackages.dialerPackage(context)?.let { pkg ->
            runCatching {
                context.startActivity(Intent(Intent.ACTION_DIAL).setPackage(pkg).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }.onFailure { Log.w("Guardian.ManualBlock", LogFormat.format("dialer unavailable"), it) }.isSuccess
        } ?: false
        if (!started) error.value = "Discador indisponível"
    }

    /** Whether the manual block still applies. */
    val gateStatus get() = manualBlock.lockedState

    /** The theme the manual-block screen draws with. */
    val appearance get() = prefs.appearance

    /** The block the screen shows; null until the stored state is read. */
    val uiState: StateFlow<BlockedState?> = blockState.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /** The code typed and not yet submitted; back clears it. */
    val pending = AtomicReference<String?>(null)

    /** Whether the code entry shows; back hides it. */
    val visible get() = codeEntry

    /** Returns once the manual block no longer applies (released, or an unlock window is open). */
    suspend fun awaitUnlock() {
        manualBlock.lockedState.first { !it }
    }
}
