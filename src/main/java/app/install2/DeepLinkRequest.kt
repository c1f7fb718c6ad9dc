/*
 * Packs four roles into one object: its constructor sets kind and decides what first, second and
 * third hold. The roles are a Hilt activity component builder (kind 1), a lifecycle event
 * dispatcher (kind 2), a navigation request taken from an Intent (kind 3) and multipart body state
 * (kind 4). Each method casts the slots to the types of one role, so a method called on another
 * role fails with ClassCastException.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.install2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ServiceLifecycleDispatcher
import androidx.room.SharedSQLiteStatement
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import app.di.ActivityComponentImpl
import app.di.ActivityRetainedComponentImpl
import app.di.SingletonComponentImpl
import dagger.hilt.android.components.ActivityComponent
import dagger.hilt.android.internal.builders.ActivityComponentBuilder
import dagger.internal.Preconditions
import java.util.UUID
import okhttp3.MultipartBody
import okio.ByteString.Companion.encodeUtf8

/**
 * Shared holder for several roles, chosen by the constructor and recorded in [kind].
 */
class DeepLinkRequest : ActivityComponentBuilder {
    /**
     * Set once per constructor and read only by toString, which prints the request form just for
     * kind 3.
     */
    @JvmField
    val kind: Int

    @JvmField
    val first: Any?

    @JvmField
    var second: Any? = null

    @JvmField
    var third: Any? = null

    constructor(owner: LifecycleOwner) {
        kind = 2
        first = LifecycleRegistry(owner)
        // Handler() binds to the constructing thread's Looper, so a kind 2 instance must be built
        // on a thread that has one.
        second = Handler()
    }

    constructor(intent: Intent) {
        kind = 3
        val data = intent.data
        val action = intent.action
        val type = intent.type
        first = data
        second = action
        third = type
    }

    constructor() {
        kind = 4
        val boundary = UUID.randomUUID().toString()
        // A fresh random UUID, encoded as UTF-8 bytes, gives each instance its own part boundary.
        first = boundary.encodeUtf8()
        second = MultipartBody.MIXED
        third = ArrayList<Any?>()
    }

    constructor(singletonComponent: SingletonComponentImpl, activityRetainedComponent: ActivityRetainedComponentImpl) {
        kind = 1
        first = singletonComponent
        second = activityRetainedComponent
    }

    fun delete(workSpecId: String?) {
        val database: WorkDatabase = first as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        val statement: SharedSQLiteStatement = second as SharedSQLiteStatement
        // The shared statement is handed out here and returned in the finally block even when the
        // update throws; its single argument at index 1 becomes SQL NULL for a null id.
        val stmt = statement.acquire()
        if (workSpecId == null) {
            stmt.bindNull(1)
        } else {
            stmt.bindString(1, workSpecId)
        }
        database.beginTransaction()
        try {
            stmt.executeUpdateDelete()
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
            statement.release(stmt)
        }
    }

    override fun activity(activity: Activity): ActivityComponentBuilder {
        third = activity
        return this
    }

    /** Runs the pending dispatch, then posts a new one for [event] ahead of everything else. */
    fun dispatch(event: Lifecycle.Event) {
        // Running the previous runnable synchronously delivers its event before the new one, which
        // would otherwise jump ahead of it at the front of the queue.
        val pending = third as ServiceLifecycleDispatcher.DispatchRunnable?
        pending?.run()
        val runnable = ServiceLifecycleDispatcher.DispatchRunnable(first as LifecycleRegistry, event)
        third = runnable
        (second as Handler).postAtFrontOfQueue(runnable)
    }

    override fun build(): ActivityComponent {
        // Throws IllegalStateException unless activity was called first; only the activity's
        // presence is checked, and it is not passed on.
        checkNotNull(third as Activity?) { "${Activity::class.java.canonicalName} must be set" }
        return ActivityComponentImpl(first as SingletonComponentImpl, second as ActivityRetainedComponentImpl)
    }

    override fun toString(): String {
        return when (kind) {
            3 -> {
                val builder = StringBuilder("NavDeepLinkRequest{")
                // Each part is appended only when non-null, so a request with nothing set prints
                // "NavDeepLinkRequest{ }".
                val uri = first as Uri?
                if (uri != null) {
                    builder.append(" uri=")
                    builder.append(uri.toString())
                }
                val action = second as String?
                if (action != null) {
                    builder.append(" action=")
                    builder.append(action)
                }
                val mimeType = third as String?
                if (mimeType != null) {
                    builder.append(" mimetype=")
                    builder.append(mimeType)
                }
                builder.append(" }").toString()
            }
            else -> super.toString()
        }
    }
}
