/*
 * Gathers unrelated static helpers in the companion of an abstract class whose three abstract
 * members are left to subclasses. The helpers share no state, and each takes everything it needs
 * as arguments. The screen-time helpers pick the rule for a day and test whether a time falls
 * inside that rule's window. The file helpers copy streams into files and create temp files,
 * closing streams through closeQuietly. installPackage streams an APK into a PackageInstaller
 * session and commits it with a broadcast PendingIntent, while the rest format durations, request
 * bodies, resource names and trigger names, or delete a span on a key press.
 */
package app.install2

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.content.res.Resources
import android.os.Build
import android.os.Process
import android.os.StrictMode
import android.text.Editable
import android.text.Selection
import android.util.Log
import android.view.KeyEvent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import app.blocking.ScreenTimeRule
import app.sequence.Sequence
import app.ui.setLockMode
import app.ui.LockMode
import app.uikit.CodeAction
import app.uikit.CodeEntryScreen
import jalrezo.PackageHelpers
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.charset.Charset
import java.time.Instant
import java.time.ZoneId
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.max
import kotlin.math.min
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The companion helpers below never call these abstract members.
 */
abstract class AppUtils {
    abstract fun selectItems(items: List<*>, target: String): List<*>
    abstract fun setRunning(running: Boolean)
    abstract fun setPaused(paused: Boolean)

    companion object {
        // formatDuration uses this as the boundary between its negative and positive branches.
        const val ZERO = 0

        @JvmStatic
        @Composable
        fun showCodeEntry(viewModel: app.ui.GuardianViewModel) {
            // Reading the flow through collectAsState makes the screen recompose whenever a new
            // message is emitted.
            val message = viewModel.messageFlow.collectAsState().value
            // Builds one action per LockMode entry, in declaration order, and passes the value
            // each callback receives on to setLockMode with that mode.
            val actions = LockMode.entries.map { app ->
                CodeAction(label = app.label) {
                    viewModel.setLockMode(app, it)
                }
            }
            CodeEntryScreen.showCodeEntryScreen(
                title = null,
                subtitle = "Digite o código de 6 dígitos do responsável.",
                message = message,
                actions = actions
            )
        }

        // The pool size is the processor count minus one, clamped to 2..4, so 8 cores give 4, 4
        // cores give 3 and 1 core gives 2. Threads are named with a prefix chosen by factoryOption
        // plus a counter that starts at 1.
        fun createThreadPool(factoryOption: Boolean): ExecutorService =
            Executors.newFixedThreadPool(
                max(2, min(Runtime.getRuntime().availableProcessors() - 1, 4)),
                object : java.util.concurrent.ThreadFactory { private val count = java.util.concurrent.atomic.AtomicInteger(0); override fun newThread(runnable: Runnable) = Thread(runnable, (if (factoryOption) "WM.task-" else "androidx.work-") + count.incrementAndGet()) }
            )

        fun logMessage(entry: okhttp3.internal.concurrent.Task, source: okhttp3.internal.concurrent.TaskQueue, message: String) {
            // The %-22s format pads the message on the right to 22 characters, so the task names
            // line up.
            okhttp3.internal.concurrent.TaskRunner.logger.fine("$source ${String.format("%-22s", message)}: ${entry.name}")
        }

        // A rule for the current day of week wins over the default rule without a day.
        fun findScheduleRule(
            list: List<ScreenTimeRule>,
            instant: Instant,
            id: ZoneId
        ): ScreenTimeRule? {
            // The day is taken in the given zone, so the same instant can fall on different days
            // in different zones.
            val dayOfWeek = instant.atZone(id).dayOfWeek
            // The first match in list order wins. If no rule names the day, the first rule with a
            // null day is used, and otherwise the result is null.
            return list.firstOrNull { it.dayOfWeek == dayOfWeek }
                ?: list.firstOrNull { it.dayOfWeek == null }
        }

        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                // A null argument is ignored and an IOException from close is swallowed. Any other
                // exception still propagates.
                try {
                    closeable.close()
                } catch (_: IOException) {
                }
            }
        }

        // Returns the session id right after the commit. The install outcome arrives later through
        // the broadcast of the given intent.
        fun installPackage(context: Context, pkg: String, apk: File, intent: Intent): Int {
            val packageInstaller = context.packageManager.packageInstaller
            val params = PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL)
            params.setAppPackageName(pkg)
            params.setSize(apk.length())
            // A failure here propagates without any cleanup, since no session exists yet.
            val sessionId = packageInstaller.createSession(params)
            runCatching {
                packageInstaller.openSession(sessionId).use { session ->
                    FileInputStream(apk).use { inputStream ->
                        session.openWrite("base.apk", 0, apk.length()).use { outputStream ->
                            val buffer = ByteArray(8192)
                            var length: Int
                            // Copies chunk by chunk until read returns -1 at the end of the file.
                            while (inputStream.read(buffer).also { length = it } >= 0) {
                                outputStream.write(buffer, 0, length)
                            }
                            // fsync makes sure the written bytes reach storage before the session
                            // is committed.
                            session.fsync(outputStream)
                        }
                    }
                    // Using sessionId as the request code gives each session its own
                    // PendingIntent. On API 31 and later the intent is made mutable so the system
                    // can add the result extras.
                    session.commit(
                        PendingIntent.getBroadcast(
                            context,
                            sessionId,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= 31) PendingIntent.FLAG_MUTABLE else 0)
                        ).intentSender
                    )
                }
            }.onFailure {
                // On any failure the session is abandoned, ignoring errors from the abandon
                // itself, and then the original exception is rethrown.
                runCatching { packageInstaller.abandonSession(sessionId) }
                throw it
            }
            return sessionId
        }

        fun checkIndexBounds(toIndex: Int, size: Int) {
            // A toIndex equal to size is allowed, because it is an exclusive end.
            if (toIndex > size) {
                throw IndexOutOfBoundsException("toIndex ($toIndex) is greater than size ($size).")
            }
        }

        fun copyRawResource(file: File, resources: Resources, id: Int) = run {
            var stream: InputStream? = null
            try {
                stream = resources.openRawResource(id)
                // Returns copyStreamToFile's true or false. An error while opening the resource
                // propagates after the finally block runs.
                copyStreamToFile(file, stream!!)
            } finally {
                closeQuietly(stream)
            }
        }

        fun copyStreamToFile(file: File, stream: InputStream) = run {
            // Disk writes are allowed temporarily, and the previous policy is restored in the
            // finally block.
            val policy = StrictMode.allowThreadDiskWrites()
            var out: FileOutputStream? = null
            try {
                // Passing false truncates any existing content.
                out = FileOutputStream(file, false)
                val buffer = ByteArray(1024)
                var count: Int
                while (stream.read(buffer).also { count = it } != -1) {
                    out.write(buffer, 0, count)
                }
                true
            } catch (e: IOException) {
                // On an IOException the copy returns false, and the file may hold partial content.
                Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: ${e.message}")
                false
            } finally {
                closeQuietly(out)
                StrictMode.setThreadPolicy(policy)
            }
        }

        // For example, "text/plain" is encoded as UTF-8 and sent as "text/plain; charset=utf-8",
        // while a type that already names a charset is used unchanged with that charset.
        fun String.toRequestBody(contentType: okhttp3.MediaType?): okhttp3.RequestBody {
            var charset: Charset = Charsets.UTF_8
            var finalContentType = contentType
            if (contentType != null) {
                val resolvedCharset = contentType.charset(null)
                if (resolvedCharset == null) {
                    // Without a charset the body is sent as UTF-8 and the content type says so.
                    finalContentType = try {
                        "$contentType; charset=utf-8".toMediaType()
                    } catch (_: IllegalArgumentException) {
                        // If the extended type fails to parse, the body is sent with no content
                        // type.
                        null
                    }
                } else {
                    charset = resolvedCharset
                }
            }
            val bytes = toByteArray(charset)
            val byteCount = bytes.size
            // This check always passes, since the offset is 0 and the count equals the array size.
            okhttp3.internal.checkOffsetAndCount(bytes.size.toLong(), 0, byteCount.toLong())
            return bytes.toRequestBody(finalContentType, 0, byteCount)
        }

        // Acts only with no modifier keys and a collapsed cursor. Backspace removes a span that
        // ends at the cursor or contains it strictly inside, and forward delete removes one that
        // starts at the cursor or contains it. For example, with a span at 3..7 and the cursor at
        // 7, backspace deletes 3..7.
        fun deleteSpanOnKey(editable: Editable, event: KeyEvent, forwardDelete: Boolean): Boolean {
            if (!KeyEvent.metaStateHasNoModifiers(event.metaState)) {
                return false
            }
            val selectionStart = Selection.getSelectionStart(editable)
            val selectionEnd = Selection.getSelectionEnd(editable)
            // A value of -1 means the editable has no selection.
            if (selectionStart != -1 && selectionEnd != -1 && selectionStart == selectionEnd) {
                val array =
                    editable.getSpans(selectionStart, selectionEnd, R.TextReplacementSpan::class.java)
                if (array != null && array.isNotEmpty()) {
                    for (obj in array) {
                        val spanStart = editable.getSpanStart(obj)
                        val spanEnd = editable.getSpanEnd(obj)
                        if ((
                                        (!forwardDelete || spanStart != selectionStart) &&
                                                (forwardDelete || spanEnd != selectionStart) &&
                                                (spanStart >= selectionStart || selectionStart >= spanEnd)
                                        )
                        ) {
                            continue
                        }
                        // Only the first qualifying span is deleted, and true tells the caller the
                        // key was handled.
                        editable.delete(spanStart, spanEnd)
                        return true
                    }
                }
            }
            return false
        }

        // Treats the input as nanoseconds and rounds half away from zero before truncating
        // division, then right-pads to width 6. The thresholds sit at 999500 so that 999_499 gives
        // "999 µs" while 999_500 gives "1 ms". Seconds carry a trailing space to match the width
        // of the two-letter units.
        fun formatDuration(l: Long): String {
            return "%6s".format(
                when {
                    l <= -999500000L -> "${(l - 500000000) / 1000000000} s "
                    l <= -999500L -> "${(l - 500000) / 1000000} ms"
                    l <= ZERO -> "${(l - 500) / 1000} \u00b5s"
                    l < 999500L -> "${(l + 500) / 1000} \u00b5s"
                    l < 999500000L -> "${(l + 500000) / 1000000} ms"
                    else -> "${(l + 500000000) / 1000000000} s "
                }
            )
        }

        // Small values are not resource IDs, so only larger ones are looked up by name.
        fun resourceName(context: Context, id: Int): String =
            if (id <= 0xFFFFFF)
                id.toString()
            else try {
                // If the lookup fails, the plain number is returned instead.
                context.resources.getResourceName(id)
            } catch (_: Resources.NotFoundException) {
                id.toString()
            }

        fun createTempFontFile(context: Context): File? {
            // Returns null when there is no cache directory.
            val cacheDir = context.cacheDir ?: return null
            // The process and thread ids in the name keep concurrent callers from colliding.
            val str = ".font" + Process.myPid() + "-" + Process.myTid() + "-"
            for (i in 0..99) {
                val file = File(cacheDir, str + i.toString())
                try {
                    // createNewFile returns false if the name is taken, so the loop tries the next
                    // suffix, giving up with null after 100 tries.
                    if (file.createNewFile()) {
                        return file
                    }
                } catch (_: IOException) {
                }
            }
            return null
        }

        // The backticks quote the name for SQL. For example, ("user", "INSERT") gives
        // `room_table_modification_trigger_user_INSERT`.
        fun createTriggerName(tableName: String, triggerType: String): String =
            "`room_table_modification_trigger_${tableName}_${triggerType}`"

        // A window whose start is after its end wraps past midnight.
        fun isWithinRule(rule: ScreenTimeRule, instant: Instant, zone: ZoneId): Boolean {
            val start = rule.windowStart
            val end = rule.windowEnd
            // A rule missing either bound matches at any time.
            if (start == null || end == null) {
                return true
            }
            val localTime = instant.atZone(zone).toLocalTime()
            // Equal bounds also match all day.
            return if (start.equals(end)) {
                true
            } else if (start.isBefore(end)) {
                // The start is inclusive and the end is exclusive.
                !localTime.isBefore(start) && localTime.isBefore(end)
            } else {
                // For a window of 22:00–06:00, 23:00 and 05:59 match, while 06:00 and 12:00 do
                // not.
                !localTime.isBefore(start) || localTime.isBefore(end)
            }
        }

        fun errorMessage(error: Any?): String {
            // A Throwable yields its message, or its simple class name if there is none. Any other
            // value is parsed as a JSON object for its "message" string, and a parse failure or a
            // missing field yields "refused".
            return when (error) {
                is Throwable -> error.message ?: error.javaClass.simpleName
                null -> "unknown"
                else -> runCatching { com.google.gson.JsonParser.parseString(error.toString()).asJsonObject.get("message")?.asString }
                    .getOrNull() ?: "refused"
            }
        }
    }
}
