package app.di

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import app.blocking3.DetectionResult as BreakerState
import app.blocking3.TripResult
import app.compose.viewmodel.evaluateTrip
import app.config.BuildConfig
import app.guardian.policy.DpmGateway
import app.install.FileStateStore
import app.install.ScreenViewModel
import logging.LogFormat
import app.settings.WallpaperRepository
import br.com.brasalix.kidsguardian.KidsGuardianApp
import kotlinx.coroutines.runBlocking

/** Uncaught-exception handler that detects crash loops and releases the fixed Home before passing the crash on. */
class CrashBreaker(
    val app: KidsGuardianApp,
    val gateway: DpmGateway,
    val prefs: WallpaperRepository,
    val store: ScreenViewModel,
    val lockScreenCrashes: FileStateStore,
    val defaultHandler: Thread.UncaughtExceptionHandler?,
) : Thread.UncaughtExceptionHandler {

    /**
     * Crash times are kept in SharedPreferences so the count survives the process ending after
     * each crash.
     */
    fun checkCrashLoop() {
        val crashPrefs = app.getSharedPreferences("guardian_crash", Context.MODE_PRIVATE)
        val raw = crashPrefs.getString("crash_history", null) ?: ""
        // Empty or unparsable entries are dropped, so a missing or damaged history counts as no
        // crashes.
        val history = raw.split(',').mapNotNull { it.trim().toLongOrNull() }

        // Times later than now, as after a clock change, fall outside the window and are dropped.
        val now = System.currentTimeMillis()
        // Keep the crashes of the last two minutes and add this one; three of them trip the breaker.
        val recent = history.filter { (now - it) in 0L until 120_000L } + now
        // A trip stores an empty history, so counting starts fresh afterwards.
        val result = if (recent.size >= 3) TripResult(true, emptyList<Long>()) else TripResult(false, recent)
        // commit() writes synchronously, so the history is saved before the crash is passed on.
        crashPrefs.edit().putString("crash_history", (result.history as List<*>).joinToString(",")).commit()
        if (!result.trip) return
        android.util.Log.e("Guardian.CrashBreaker", LogFormat.format("crash loop detected; releasing the fixed Home"))
        // Clearing the persistent Home keeps a crash-looping launcher from holding the device.
        gateway.setPersistentHome(null)
        store.setDismissed(true)
        // Blocks this thread until the preference write is done or its 2 s timeout ends.
        runBlocking { recordLeftLauncherBootWithTimeout() }
    }

    /**
     * Counts a crash of the lock-screen flow in the lock-screen breaker. Returns `true` when the crash
     * is treated as a lock-screen crash, `false` otherwise.
     */
    fun handleLockScreenCrash(thread: Thread, throwable: Throwable): Boolean {
        val onMainThread = thread == Looper.getMainLooper()?.thread
        val debug = BuildConfig.DEBUG
        // Walk up to 10 throwables of the cause chain and collect the class of every frame.
        val chainClasses = generateSequence<Throwable>(throwable) { it.cause }
            .take(10)
            .flatMap { it.stackTrace.asSequence() }
            .map { it.className }
            .toList()
        val chainHasLockScreen = chainClasses.any { it.contains(".feature.launcher.SupervisorLock") }
        // In a debug build any main-thread crash counts; otherwise a lock-screen frame must be in the chain.
        val handle = (debug && onMainThread) || chainHasLockScreen
        if (!handle) return false

        val outcome: BreakerState
        // Reading, evaluating and writing under one lock keeps two crashing threads from losing
        // each other's counts.
        synchronized(lockScreenCrashes.lock) {
            outcome = evaluateTrip(
                lockScreenCrashes.readFile(),
                lockScreenCrashes.source.bootCount(),
                android.os.SystemClock.elapsedRealtime(),
            )
            lockScreenCrashes.writeFile(outcome.state)
        }
        if (outcome.justTripped) {
            android.util.Log.e("Guardian.CrashBreaker", LogFormat.format("lock screen crash loop; breaker tripped"))
        }
        return true
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // Each step runs inside runCatching, so a failing breaker never stops the crash from
        // reaching the default handler.
        runCatching { handleLockScreenCrash(t, e) }
            .onFailure { android.util.Log.e("Guardian.CrashBreaker", LogFormat.format("lock screen breaker failed"), it) }
            .let { lockScreenHandled ->
                // true = handled; false or a failure → run the crash-loop check
                if (lockScreenHandled.getOrNull() != true) {
                    runCatching { checkCrashLoop() }
                        .onFailure { err ->
                            android.util.Log.e("Guardian.CrashBreaker", LogFormat.format("crash breaker failed"), err)
                        }
                }
            }
        // Forwarded last so normal crash handling still runs; with no default handler nothing
        // further happens here.
        defaultHandler?.uncaughtException(t, e)
    }
}
