package app.install

import app.blocking3.BlockMode
import app.settings.WallpaperRepository
import app.blocking2.DispatchingCollector
import java.time.Instant
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.transformLatest

/** Combines the block state, lock, release and unlock inputs into whether a lock attempt may run. */
class LockStateHolder(
    prefs: WallpaperRepository,
    supervisorLock: SupervisorLock,
    store: ScreenViewModel,
) {
    @Suppress("UNCHECKED_CAST")
    val prefsFlow: Flow<BlockMode> = flow<Any?> { prefs.controlState.collect(DispatchingCollector(this, 8)) } as Flow<BlockMode>

    /** The manual block state, as the launcher's status line reads it. */
    val active: Flow<BlockMode> get() = prefsFlow

    val lockedState: Flow<Boolean>

    init {
        // transformLatest here passes each value through unchanged.
        val unlockUntil: Flow<Instant?> = store.unlockUntil.transformLatest { until -> emit(until) }
        // Re-evaluates every 30 seconds so an expired unlock window is noticed.
        val screenTicks = combine(store.screenOnFlow, PollingEmitter(30_000L)) { screenOn, _ -> screenOn }
        // Nothing is emitted until all five inputs have emitted once. The tick value is ignored,
        // and distinctUntilChanged drops the repeats each tick yields.
        lockedState =
            combine(
                prefsFlow,
                supervisorLock.lockedFlow,
                store.releaseAllFlow,
                unlockUntil,
                screenTicks,
            ) { block, locked, forced, until, _ -> ShouldRunGuard().shouldRun(block, locked, forced, until) }
                .distinctUntilChanged()
    }
}
