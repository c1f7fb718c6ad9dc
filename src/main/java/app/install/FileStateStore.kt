package app.install

import android.os.SystemClock
import app.blocking2.DeviceInfo
import app.blocking3.CrashState
import app.codec.decode
import java.io.File
import java.io.FileOutputStream

/** CrashState on disk, one pipe-delimited line, fixed key order. */
class FileStateStore(
    private val file: File,
    val source: DeviceInfo,
) {
    val lock = Any()

    /**
     * Reading can rewrite the file when the stored record is stale.
     */
    val current: CrashState
    get() = run {
        val stored = readFile()
        val boot = source.bootCount()
        val elapsedNow = SystemClock.elapsedRealtime()
        // A missing boot count on either side makes the boot mismatch
        // unprovable; elapsed-time ordering decides then.
        val bootChanged = stored == null || when {
            // elapsedRealtime restarts at boot, so a smaller value than stored means a reboot:
            // stored 500000, now 12000.
            stored.boot == UNKNOWN_COUNT || boot == UNKNOWN_COUNT -> elapsedNow < stored.lastElapsed
            else -> stored.boot != boot
        }
        val next = if (bootChanged || stored == null) {
            CrashState(boot, elapsedNow, emptyList(), tripped = false, reported = false)
        } else {
            stored
        }
        // Only an existing record that changed is rewritten.
        if (stored != null && next != stored) writeFile(next)
        next
    }

    /**
     * Any read or decode failure yields null and is treated like no record.
     */
    fun readFile(): CrashState? = runCatching {
        if (!file.exists()) return@runCatching null
        decode(file.readText())
    }.getOrNull()

    fun writeFile(s: CrashState) {
        file.parentFile?.mkdirs()

        val sep = '|'
        // Example line: 3|120000|0|0| for boot 3, no crashes, not tripped or reported.
        val line = listOf(
            s.boot,
            s.lastElapsed,
            if (s.tripped) 1 else 0,
            if (s.reported) 1 else 0,
            s.crashes.joinToString(","),
        ).joinToString(sep.toString())

        // File.writeText from kotlin.io does not expose fd.sync()
        val tmp = File(file.parentFile, file.name + ".tmp")
        FileOutputStream(tmp).use { fos ->
            fos.write(line.toByteArray(Charsets.UTF_8))

            // Synced before the rename so the replaced file is never left without its bytes.
            fos.fd.sync()
        }
        // If rename fails, contents are copied directly, which is not atomic.
        if (!tmp.renameTo(file)) {
            file.writeText(tmp.readText())
            tmp.delete()
        }
    }

    private companion object {
        const val UNKNOWN_COUNT = -1
    }
}
