package br.com.brasalix.kidsguardian.feature.monitoring

import android.util.Log
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import logging.LogFormat
import java.io.File

/**
 * App usage sessions waiting for upload, kept on disk as a JSON list of [ActivityLogDto]. Reads
 * and writes are routed through [runLocked] (a mutex, on the IO dispatcher).
 */
class UsageQueue(private val file: File) {

    private val gson = Gson()
    private val listType = ActivityLogListType().type
    private val mutex = Mutex()

    suspend fun <T> runLocked(block: () -> T): T = mutex.withLock { withContext(Dispatchers.IO) { block() } }

    /** The stored sessions; a missing or unreadable file reads as empty. */
    fun readSessions(): List<ActivityLogDto> = if (!file.exists()) {
        emptyList()
    } else {
        runCatching { gson.fromJson<List<ActivityLogDto>>(file.readText(), listType) }
            .getOrElse {
                Log.w("Guardian.UsageQueue", LogFormat.format("corrupt queue file; starting empty"), it)
                emptyList()
            }
            ?: emptyList()
    }

    /** Writes to a temp file and renames it over the queue file. */
    fun writeSessions(sessions: List<ActivityLogDto>) {
        file.parentFile?.mkdirs()
        val tmp = File(file.parentFile, file.name + ".tmp")
        tmp.writeText(gson.toJson(sessions, listType))
        if (!tmp.renameTo(file)) {
            file.writeText(tmp.readText())
            tmp.delete()
        }
    }
}
