package app.install2

import android.os.Looper
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import app.blocking.ConfigEntry
import app.blocking3.AttemptResult
import app.blocking3.AttemptState
import app.di.ActivityRetainedComponentImpl
import app.di.SingletonComponentImpl
import app.runner.TaskRunner
import app.settings.WallpaperRepository
import app.tasks.CallbackTask
import br.com.brasalix.kidsguardian.feature.monitoring.DeviceHeartbeatApi
import br.com.brasalix.kidsguardian.feature.monitoring.HeartbeatRequest
import dagger.hilt.android.components.ActivityRetainedComponent
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder
import dagger.hilt.android.internal.managers.SavedStateHandleHolder
import f2.A
import f2.s_2
import java.io.IOException
import java.time.Instant
import java.util.ArrayList
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.runBlocking
import p0.v_2
import p0.x_2
import p0.y_2
import x2.z_2
import app.install2.b_2
import app.install2.d_2

/**
 * kind fixes how first and second are read: 0 preference store, 1 component builder, 2 unlock
 * attempts, 3 text field, 4 heartbeat, 5, 7, 8 websocket upgrade, 9 gradient stops, 10 call
 * callback. A method used under another kind fails its cast.
 */
class ComponentDispatcher : ActivityRetainedComponentBuilder, y_2, f2.e_2 {
    // selects which of the merged behaviours this instance carries
    @JvmField
    val kind: Int

    @JvmField
    var first: Any? = null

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
        this.second = b_2(db, 1)
    }

    constructor(kind: Int) {
        this.kind = kind
        // Any kind other than 7 leaves first and second null.
        when (kind) {
            7 -> {
                this.first = X.y_2()
                this.second = A0.k_2()
                markState(y_2.c)
            }
            else -> {}
        }
    }

    constructor(call: z_2, callback: x2.g_2) {
        this.kind = 10
        this.second = call
        this.first = callback
    }

    constructor(webSocket: s2.g_2, request: A) {
        this.kind = 8
        this.first = webSocket
        this.second = request
    }

    constructor(context: X1.j_2, block: V1.i) {
        this.kind = 5
        X1.f_2.d
        X1.g_2.d
        this.first = context
        this.second = block
    }

    /**
     * Colours and offsets are paired by index. The size comes from colors, so offsets needs at
     * least as many entries.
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

    constructor(i: Int, i2: Int) {
        this.kind = 9
        this.first = intArrayOf(i, i2)
        // Two colours span the whole range, from offset 0 to offset 1.
        this.second = floatArrayOf(0.0f, 1.0f)
    }

    constructor(i: Int, i2: Int, i3: Int) {
        this.kind = 9
        this.first = intArrayOf(i, i2, i3)
        // The middle colour sits halfway, at 0.5.
        this.second = floatArrayOf(0.0f, 0.5f, 1.0f)
    }

    constructor(editText: l.n_2) {
        this.kind = 3
        this.first = editText
        val watcher = S.g_2(editText)
        this.second = watcher
        editText.addTextChangedListener(watcher)
        // Double-checked lazy init: the shared factory is created once under S.a_2.a. A missing
        // ChangeWatcher class is ignored and the factory is still stored, so the lookup is never
        // retried.
        if (S.a_2.b == null) {
            synchronized(S.a_2.a) {
                if (S.a_2.b == null) {
                    val factory = S.a_2()
                    try {
                        S.a_2.c = Class.forName(
                            "android.text.DynamicLayout\$ChangeWatcher",
                            false,
                            S.a_2::class.java.classLoader
                        )
                    } catch (ignored: Throwable) {
                    }
                    S.a_2.b = factory
                }
            }
        }
        editText.setEditableFactory(S.a_2.b)
    }

    constructor(singletonComponent: SingletonComponentImpl) {
        this.kind = 1
        this.first = singletonComponent
    }

    fun getLongValue(key: String): Long? {
        val query = f0.n_2.h(1, "SELECT long_value FROM Preference where `key`=?")
        query.g(1, key)
        val db: WorkDatabase = first as WorkDatabase_Impl
        db.b()
        val cursor = db.m(query, null)
        try {
            // Returns null both when no row matches and when long_value is NULL.
            return if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null
        } finally {
            // The cursor and the query are released even when reading throws.
            cursor.close()
            query.k()
        }
    }

    fun insertPreference(preference: d_2) {
        val db: WorkDatabase = first as WorkDatabase_Impl
        db.b()
        db.c()
        // k() in finally always ends the transaction. o() is reached only when the insert did not
        // throw.
        try {
            (second as b_2).j(preference)
            db.o()
        } finally {
            db.k()
        }
    }

    override fun build(): ActivityRetainedComponent {
        // second must already hold the holder passed to savedStateHandleHolder(). If it is still
        // null, the cast throws.
        a.a_2.h(this.second as SavedStateHandleHolder, SavedStateHandleHolder::class.java)
        return ActivityRetainedComponentImpl(this.first as SingletonComponentImpl)
    }

    fun markState(state: M0.n_2) {
        val liveData = first as X.y_2
        // a post is only scheduled when no value was pending yet
        val wasNotSet = synchronized(liveData.a) {
            val notSet = liveData.d === X.y_2.h
            liveData.d = state
            notSet
        }
        // A post is scheduled only for the first value set since the last delivery. Later values
        // overwrite d and ride on the same post.
        if (wasNotSet) {
            val executor = m.a_2.K().a
            // The main-looper handler is created lazily, once, under executor.a.
            if (executor.c == null) {
                synchronized(executor.a) {
                    if (executor.c == null) {
                        executor.c = m.c_2.K(Looper.getMainLooper())
                    }
                }
            }
            executor.c.post(liveData.g)
        }
        if (state is x_2) {
            (second as A0.k_2).j(state)
        } else if (state is v_2) {
            (second as A0.k_2).k(state.b)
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
        // A forced alert starts from an empty state and reports the caller's failedAttempts count,
        // not the stored timestamps.
        if (forceAlert) {
            result = AttemptResult(AttemptState(), "$failedAttempts tentativas erradas")
        } else {
            // keeps the attempts of the last 10 minutes, at most the latest three
            val recent = (state.timestamps + now).filter {
                val elapsed = now - it
                0L <= elapsed && elapsed < 600000L
            }.takeLast(3)
            // Fewer than three recent attempts clears the alerted flag, so a later streak of three
            // can alert again.
            result = if (recent.size < 3) {
                AttemptResult(AttemptState(false, recent))
            } else if (state.alerted) {
                AttemptResult(AttemptState(true, recent))
            } else {
                AttemptResult(AttemptState(true, recent), "${recent.size} tentativas erradas")
            }
        }
        // The new state is stored before the logger runs, so a logger that throws or suspends
        // cannot leave the old timestamps in place.
        second = result.state
        val message = result.message
        if (message != null) {
            val event = ConfigEntry("unlock_code", message, instant, null)
            (first as suspend (ConfigEntry) -> Unit).invoke(event)
        }
    }

    override fun e(
        call: j2.j_2,
        exception: IOException,
    ) {
        // Kind 8 forwards the failure to the websocket. Every other kind treats first as the
        // callback and second as the call.
        when (kind) {
            8 -> {
                (first as s2.g_2).c(exception)
            }
            else -> {
                try {
                    (first as x2.g_2).a(second as z_2, exception)
                } catch (throwable: Throwable) {
                    x2.Y_2.s(throwable)
                    throwable.printStackTrace()
                }
            }
        }
    }

    suspend fun sendHeartbeat(
        buildRequest: () -> HeartbeatRequest,
    ): Boolean {
        val tokens = first as WallpaperRepository
        // A missing or blank token returns false before buildRequest runs, so no request is built
        // or posted.
        val code: String = runBlocking(EmptyCoroutineContext) { tokens.getDeviceToken() } ?: return false
        val token = code.takeUnless { it.isBlank() } ?: return false
        val request = buildRequest()
        (second as DeviceHeartbeatApi).postHeartbeat(token, request)
        return true
    }

    override fun i(
        call: j2.j_2,
        response: f2.F_2,
    ) {
        when (kind) {
            8 -> {
                val exchange = response.p
                // If the upgrade response is rejected, the failure is reported, the response is
                // closed and the exchange released. No extension parsing is done in that case.
                val streams = try {
                    (first as s2.g_2).a(response, exchange)
                    exchange!!.b()
                } catch (e: IOException) {
                    (first as s2.g_2).c(e)
                    g2.b_2.d(response)
                    exchange?.a(true, true, null)
                    return
                }
                // parses the permessage-deflate parameters of the upgrade response
                val headers = response.i
                val size = headers.size
                var extensionsFound = false
                var clientNoContextTakeover = false
                var serverNoContextTakeover = false
                var unexpectedValues = false
                var clientMaxWindowBits: Int? = null
                var serverMaxWindowBits: Int? = null
                for (index in 0 until size) {
                    if (headers.g(index).equals("Sec-WebSocket-Extensions", ignoreCase = true)) {
                        val header = headers.j(index)
                        var pos = 0
                        while (pos < header.length) {
                            val extensionEnd = g2.b_2.h(header, ',', pos, 0, 4)
                            val extensionTokenEnd = g2.b_2.f(header, ';', pos, extensionEnd)
                            val extensionToken = g2.b_2.A(header, pos, extensionTokenEnd)
                            // Moves past the ';' that ends the extension name, so parameter
                            // parsing starts at the first parameter.
                            pos = extensionTokenEnd + 1
                            if (extensionToken.equals("permessage-deflate", ignoreCase = true)) {
                                // A second permessage-deflate entry, in the same header or another
                                // one, counts as unexpected.
                                if (extensionsFound) {
                                    unexpectedValues = true
                                }
                                while (pos < extensionEnd) {
                                    val parameterEnd = g2.b_2.f(header, ';', pos, extensionEnd)
                                    val equalsPos = g2.b_2.f(header, '=', pos, parameterEnd)
                                    val name = g2.b_2.A(header, pos, equalsPos)
                                    val value = if (equalsPos < parameterEnd) {
                                        val raw = g2.b_2.A(header, equalsPos + 1, parameterEnd)
                                        // Quotes are stripped only when both ends carry one. A
                                        // lone `"` is kept as the value.
                                        if (raw.length >= 2 && raw.startsWith("\"") && raw.endsWith("\"")) {
                                            raw.substring(1, raw.length - 1)
                                        } else {
                                            raw
                                        }
                                    } else {
                                        null
                                    }
                                    pos = parameterEnd + 1
                                    if (name.equals("client_max_window_bits", ignoreCase = true)) {
                                        if (clientMaxWindowBits != null) {
                                            unexpectedValues = true
                                        }
                                        // A missing or non-numeric value leaves the field null and
                                        // falls through to the unexpected flag below. A repeated
                                        // parameter is flagged even when its value parses.
                                        clientMaxWindowBits = value?.toIntOrNull()
                                        if (clientMaxWindowBits != null) {
                                            continue
                                        }
                                    } else {
                                        if (name.equals("client_no_context_takeover", ignoreCase = true)) {
                                            if (clientNoContextTakeover) {
                                                unexpectedValues = true
                                            }
                                            // The no_context_takeover parameters take no value, so
                                            // any "=..." marks the header as unexpected.
                                            if (value != null) {
                                                unexpectedValues = true
                                            }
                                            clientNoContextTakeover = true
                                            continue
                                        }
                                        if (!name.equals("server_max_window_bits", ignoreCase = true)) {
                                            if (name.equals("server_no_context_takeover", ignoreCase = true)) {
                                                if (serverNoContextTakeover) {
                                                    unexpectedValues = true
                                                }
                                                if (value != null) {
                                                    unexpectedValues = true
                                                }
                                                serverNoContextTakeover = true
                                                continue
                                            }
                                        } else {
                                            if (serverMaxWindowBits != null) {
                                                unexpectedValues = true
                                            }
                                            serverMaxWindowBits = value?.toIntOrNull()
                                            if (serverMaxWindowBits != null) {
                                                continue
                                            }
                                        }
                                    }
                                    unexpectedValues = true
                                }
                                extensionsFound = true
                                continue
                            }
                            // Any extension other than permessage-deflate is unexpected.
                            unexpectedValues = true
                        }
                    }
                }
                val extensions = s2.h_2(
                    extensionsFound,
                    clientMaxWindowBits,
                    clientNoContextTakeover,
                    serverMaxWindowBits,
                    serverNoContextTakeover,
                    unexpectedValues
                )
                (first as s2.g_2).d = extensions
                // && binds tighter than ||. The socket closes with 1010 on any unexpected value,
                // on any client_max_window_bits at all, or on a server_max_window_bits outside
                // 8..15.
                if (unexpectedValues || (clientMaxWindowBits != null ||
                            serverMaxWindowBits != null && serverMaxWindowBits !in 8..15)
                ) {
                    val webSocket = first as s2.g_2
                    synchronized(webSocket) {
                        webSocket.o.clear()
                        webSocket.b(1010, "unexpected Sec-WebSocket-Extensions in response header")
                    }
                }
                try {
                    val str = g2.b_2.g + " WebSocket " + ((second as A).b as s_2).g()
                    (first as s2.g_2).d(str, streams)
                    val listener = (first as s2.g_2).a
                    val responseHeaders = response.i.i()
                    TaskRunner.execute(CallbackTask(20, listener, false, responseHeaders))
                    (first as s2.g_2).e()
                } catch (e: Exception) {
                    (first as s2.g_2).c(e)
                }
            }

            else -> {
                val callback = first as x2.g_2
                val retrofitCall = second as z_2
                // A response that cannot be converted goes to the failure callback instead. Errors
                // thrown by either callback are caught and printed, so they never leave this
                // method.
                val parsed = try {
                    retrofitCall.c(response)
                } catch (throwable: Throwable) {
                    x2.Y_2.s(throwable)
                    try {
                        callback.a(retrofitCall, throwable)
                    } catch (callbackError: Throwable) {
                        x2.Y_2.s(callbackError)
                        callbackError.printStackTrace()
                    }
                    return
                }
                try {
                    callback.c(retrofitCall, parsed)
                } catch (throwable: Throwable) {
                    x2.Y_2.s(throwable)
                    throwable.printStackTrace()
                }
            }
        }
    }

    override fun savedStateHandleHolder(savedStateHandleHolder: SavedStateHandleHolder): ActivityRetainedComponentBuilder {
        this.second = savedStateHandleHolder
        return this
    }
}
