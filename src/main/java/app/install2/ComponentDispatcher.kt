/*
 * Bundles several unrelated behaviours into one class, chosen by whichever constructor ran, with
 * first and second holding that behaviour's state. Preference reads and writes run against a
 * WorkDatabase_Impl and its PreferenceDao_Impl. The builder kind needs savedStateHandleHolder
 * called before build. The operation kind pushes each state to a LiveData and completes a future
 * on success or failure. Unlock attempts keep a sliding window and fire a logging callback on
 * alert, heartbeats are sent only for a non-blank device token, and the gradient kinds hold
 * parallel color and offset arrays.
 */
package app.install2

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.work.Operation
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.model.PreferenceDao
import app.blocking.ConfigEntry
import app.blocking3.AttemptResult
import app.blocking3.AttemptState
import app.di.ActivityRetainedComponentImpl
import app.di.SingletonComponentImpl
import app.settings.WallpaperRepository
import br.com.brasalix.kidsguardian.feature.monitoring.DeviceHeartbeatApi
import br.com.brasalix.kidsguardian.feature.monitoring.HeartbeatRequest
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import java.io.IOException
import java.time.Instant
import java.util.ArrayList
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import androidx.room.RoomSQLiteQuery
import androidx.work.impl.model.Preference
import androidx.work.impl.model.PreferenceDao_Impl
import androidx.work.impl.utils.futures.SettableFuture

/**
 * kind fixes how first and second are read: 0 preference store, 1 component builder, 2 unlock
 * attempts, 4 heartbeat, 7 operation state, 9 gradient stops. A method used under another kind
 * fails its cast.
 */
class ComponentDispatcher : ActivityRetainedComponentBuilder {
    // selects which of the merged behaviours this instance carries
    @JvmField
    val kind: Int

    /**
     * Primary object for the current kind: the database, singleton component, event callback,
     * token repository, LiveData or color array.
     */
    @JvmField
    var first: Any? = null

    /**
     * Secondary object: the DAO, SavedStateHandleHolder, AttemptState, heartbeat API, future or
     * offset array; for kind 1 it stays null until savedStateHandleHolder is called.
     */
    @JvmField
    var second: Any? = null

    constructor(tokens: WallpaperRepository, api: DeviceHeartbeatApi) {
        this.kind = 4
        this.first = tokens
        this.second = api
    }

    constructor(logEvent: suspend (ConfigEntry) -> Unit) {
        this.kind = 2
        this.first = logEvent
        this.second = AttemptState()
    }

    constructor(db: WorkDatabase_Impl) {
        this.kind = 0
        this.first = db
        this.second = PreferenceDao_Impl(db)
    }

    /**
     * Only kind 7 initialises the fields here; any other kind leaves first and second null.
     */
    constructor(kind: Int) {
        this.kind = kind
        when (kind) {
            7 -> {
                this.first = MutableLiveData<Operation.State>()
                this.second = SettableFuture.create<Operation.State.SUCCESS>()
                // Publishes IN_PROGRESS at once, so observers see a state before any result
                // arrives.
                markState(Operation.IN_PROGRESS)
            }
            else -> {}
        }
    }

    /**
     * Copies both lists index by index up to the colors size, so offsets must hold at least that
     * many entries or the copy throws IndexOutOfBoundsException.
     */
    constructor(colors: ArrayList<Int>, offsets: ArrayList<Float>) {
        this.kind = 9
        val size = colors.size
        this.first = IntArray(size)
        this.second = FloatArray(size)
        for (i in 0 until size) {
            (this.first as IntArray)[i] = colors[i]
            (this.second as FloatArray)[i] = offsets[i]
        }
    }

    /**
     * Two colors placed at offsets 0 and 1.
     */
    constructor(i: Int, i2: Int) {
        this.kind = 9
        this.first = intArrayOf(i, i2)
        this.second = floatArrayOf(0.0f, 1.0f)
    }

    /**
     * Three colors with the middle one at the halfway offset.
     */
    constructor(i: Int, i2: Int, i3: Int) {
        this.kind = 9
        this.first = intArrayOf(i, i2, i3)
        this.second = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    constructor(singletonComponent: SingletonComponentImpl) {
        this.kind = 1
        this.first = singletonComponent
    }

    /**
     * Returns null both when no row matches the key and when the stored long_value is NULL.
     */
    fun getLongValue(key: String): Long? {
        val query = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1)
        query.bindString(1, key)
        val db: WorkDatabase = first as WorkDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = db.query(query, null)
        try {
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            cursor.close()
            // Returns the query object to Room's pool for reuse; the finally block runs this and
            // the cursor close even if reading throws.
            query.release()
        }
    }

    fun insertPreference(preference: Preference) {
        val db: WorkDatabase = first as WorkDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        // endTransaction() in finally always ends the transaction. setTransactionSuccessful() is
        // reached only when the insert did not throw.
        try {
            (second as PreferenceDao).insertPreference(preference)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun build(): ActivityRetainedComponent {
        // Throws IllegalStateException naming the holder class unless savedStateHandleHolder was
        // called first.
        checkNotNull(this.second as SavedStateHandleHolder?) { "${SavedStateHandleHolder::class.java.canonicalName} must be set" }
        return ActivityRetainedComponentImpl(this.first as SingletonComponentImpl)
    }

    fun markState(state: Operation.State) {
        val liveData = first as MutableLiveData<Operation.State>
        // a post is only scheduled when no value was pending yet
        liveData.postValue(state)
        // SUCCESS completes the future with the state and FAILURE completes it exceptionally with
        // its throwable; other states, such as IN_PROGRESS, only update the LiveData.
        if (state is Operation.State.SUCCESS) {
            (second as SettableFuture<Operation.State.SUCCESS>).set(state)
        } else if (state is Operation.State.FAILURE) {
            (second as SettableFuture<*>).setException(state.throwable)
        }
    }

    suspend fun recordUnlockAttempt(
        now: Long,
        forceAlert: Boolean,
        failedAttempts: Int,
        instant: Instant,
    ) {
        val state = second as AttemptState
        val result: AttemptResult
        // A forced alert discards the window, starts from a fresh empty state and always reports
        // failedAttempts.
        if (forceAlert) {
            result = AttemptResult(AttemptState(), "$failedAttempts tentativas erradas")
        } else {
            // keeps the attempts of the last 10 minutes, at most the latest three
            val recent = (state.timestamps + now).filter {
                val elapsed = now - it
                // Example: with stored timestamps 100000 and 650000 and now 700000, elapsed is
                // 600000 and 50000, so only 650000 and now remain; timestamps later than now have
                // negative elapsed and drop out.
                0L <= elapsed && elapsed < 600000L
            }.takeLast(3)
            // A message is produced only when three recent attempts arrive while not yet alerted;
            // while alerted stays true, further attempts update the window silently, and dropping
            // below three resets alerted.
            result = if (recent.size < 3) {
                AttemptResult(AttemptState(false, recent))
            } else if (state.alerted) {
                AttemptResult(AttemptState(true, recent))
            } else {
                AttemptResult(AttemptState(true, recent), "${recent.size} tentativas erradas")
            }
        }
        // The new state is stored before the callback runs, so it is kept even if logging throws.
        second = result.state
        val message = result.message
        if (message != null) {
            val event = ConfigEntry("unlock_code", message, instant, null)
            (first as suspend (ConfigEntry) -> Unit).invoke(event)
        }
    }

    suspend fun sendHeartbeat(
        buildRequest: () -> HeartbeatRequest,
    ): Boolean {
        val tokens = first as WallpaperRepository
        // A null or blank token returns false without calling buildRequest or the API.
        val code: String = tokens.getDeviceToken() ?: return false
        val token = code.takeUnless { it.isBlank() } ?: return false
        val request = buildRequest()
        (second as DeviceHeartbeatApi).postHeartbeat(token, request)
        // True means postHeartbeat returned normally; any exception it throws propagates to the
        // caller.
        return true
    }

    override fun savedStateHandleHolder(savedStateHandleHolder: SavedStateHandleHolder): ActivityRetainedComponentBuilder {
        // build only checks that this value is non-null; returning this allows chained builder
        // calls.
        this.second = savedStateHandleHolder
        return this
    }
}
