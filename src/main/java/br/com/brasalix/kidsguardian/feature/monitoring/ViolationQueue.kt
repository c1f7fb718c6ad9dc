package br.com.brasalix.kidsguardian.feature.monitoring

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging.LogFormat
import java.io.File

/**
 * Queue of violations kept on disk as a JSON list. Reads and writes run under a mutex on the IO
 * dispatcher.
 */
class ViolationQueue(private val file: File) {

    private val gson = Gson()
    private val listType = object : TypeToken<MutableList<EnforcementLog>>() {}.type
    private val mutex = Mutex()

    /**
     * Load and save take no lock of their own; calls routed through here never overlap and run on
     * the IO dispatcher.
     */
    suspend fun <T> runLocked(block: () -> T): T {
        mutex.withLock {
            return withContext(Dispatchers.IO) { block() }
        }
    }

    fun load(): List<EnforcementLog> = if (!file.exists()) {
        emptyList()
    } else {
        // Unparseable text is logged and read as empty; empty text makes Gson return null, which
        // the trailing elvis turns into empty.
        runCatching { gson.fromJson<List<EnforcementLog>>(file.readText(), listType) }
            .getOrElse {
                Log.w("Guardian.ViolationQueue", LogFormat.format("corrupt queue file; starting empty"), it)
                emptyList()
            }
            ?: emptyList()
    }

    /** Writes to a temp file and renames it over the queue file; copies the contents over if the rename fails. */
    fun save(entries: List<EnforcementLog>) {
        file.parentFile?.mkdirs()
        val tmp = File(file.parentFile, file.name + ".tmp")
        tmp.writeText(gson.toJson(entries, listType))
        if (!tmp.renameTo(file)) {
            file.writeText(tmp.readText())
            tmp.delete()
        }
    }
}
