package app.install2

import androidx.datastore.preferences.core.stringPreferencesKey
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import androidx.room.RoomSQLiteQuery
import androidx.work.impl.Processor
import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.model.DependencyDao_Impl
import androidx.work.impl.utils.StopWorkRunnable
import androidx.work.impl.utils.taskexecutor.TaskExecutor
import br.com.brasalix.kidsguardian.feature.updates.remote.JalreZoResultReceiver
import okhttp3.OkHttpClient
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import logging.LogFormat
import app.settings.WallpaperRepository
import jalrezo.ApkTooLargeException
import jalrezo.Downloading
import jalrezo.InstallFailed
import jalrezo.InstallRegistry
import jalrezo.Installed
import jalrezo.Installing
import jalrezo.PackageNames
import jalrezo.ProgressReporter
import jalrezo.SessionResult
import jalrezo.commitInstallSession
import jalrezo.downloadApk
import jalrezo.installedVersionCode
import jalrezo.isInstalledSystemApp
import jalrezo.readApkInfo
import java.io.File
import java.io.IOException
import java.lang.reflect.Constructor
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.util.EnumMap
import java.util.EnumSet
import java.util.Queue
import java.util.SortedMap
import java.util.SortedSet
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.ConcurrentNavigableMap
import java.util.concurrent.TimeUnit
import java.util.logging.Level

/**
 * Multi-purpose holder: [kind] selects which role the instance plays and what
 * [first] and [second] contain.
 */
class RemoteInstaller(@JvmField val kind: Int) {
    @JvmField
    var first: Any? = null

    @JvmField
    var second: Any? = null

    constructor(kind: Int, first: Any?, second: Any?) : this(kind) {
        this.first = first
        this.second = second
    }

    constructor(database: WorkDatabase_Impl) : this(0) {
        first = database
        second = DependencyDao_Impl(database)
    }

    constructor(context: Context) : this(3) {
        first = context
        val builder = OkHttpClient.Builder()
        builder.connectTimeout(30L, TimeUnit.SECONDS)
        builder.readTimeout(60L, TimeUnit.SECONDS)
        builder.callTimeout(15L, TimeUnit.MINUTES)
        builder.followRedirects(true)
        builder.followSslRedirects(false)
        second = builder.build()
    }

    constructor(prefs: WallpaperRepository, keySuffix: String) : this(2) {
        first = prefs
        second = keySuffix
    }

    constructor(processor: Processor, workTaskExecutor: TaskExecutor) : this(8) {
        first = processor
        second = workTaskExecutor
    }

    fun abandonSession(sessionId: Int) {
        if (sessionId < 0) {
            return
        }
        val error = runCatching {
            (first as Context).packageManager.packageInstaller.abandonSession(sessionId)
        }.exceptionOrNull()
        if (error != null) {
            val msg = "abandon of session " + sessionId + " failed: " + error.javaClass.simpleName
            Log.w(TAG, LogFormat.format(msg), null)
        }
    }

    /** Commits [apk] as an install session and waits for the system's result. */
    suspend fun commitSession(installId: String, packageName: String, apk: File): SessionResult {
        val pending = CompletableDeferred<SessionResult>()
        InstallRegistry.pending[installId] = pending
        var sessionId = -1
        try {
            val intent = Intent(first as Context, JalreZoResultReceiver::class.java)
                .putExtra("br.com.example.kidsguardian.extra.REMOTE_INSTALL_ID", installId)
            sessionId = withContext(Dispatchers.IO) {
                commitInstallSession(first as Context, packageName, apk, intent)
            }
            Log.i(TAG, LogFormat.format("committed session $sessionId for $packageName ($installId)"))
            val result = withTimeoutOrNull(300000L) { pending.await() }
            if (result == null) {
                Log.w(TAG, LogFormat.format("session $sessionId for $packageName timed out; abandoning"), null)
                abandonSession(sessionId)
                return SessionResult(-1000, "")
            }
            return result
        } catch (e: CancellationException) {
            abandonSession(sessionId)
            throw e
        } catch (e: Exception) {
            Log.e(TAG, LogFormat.format("session for $packageName failed"), e)
            return SessionResult(1, e.message ?: "")
        } finally {
            InstallRegistry.pending.remove(installId)
        }
    }

    fun dependentWorkIds(prerequisiteId: String?): ArrayList<String?> {
        val query = RoomSQLiteQuery.acquire("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?", 1)
        if (prerequisiteId == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, prerequisiteId)
        }
        val database: WorkDatabase = first as WorkDatabase_Impl
        database.assertNotSuspendingTransaction()
        val cursor = database.query(query, null)
        val list: ArrayList<String?>
        try {
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                list.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
        } finally {
            cursor.close()
            query.release()
        }
        return list
    }

    /** Downloads the APK at [url], validates it and installs it, reporting each step to [progress]. */
    suspend fun install(installId: String, url: String, progress: ProgressReporter): Any {
        val context = first as Context
        val isDeviceOwner = runCatching {
            context.getSystemService(DevicePolicyManager::class.java)!!.isDeviceOwnerApp(context.packageName)
        }.getOrDefault(false)
        if (!isDeviceOwner) {
            return InstallFailed("Guardian n\u00e3o \u00e9 administrador do aparelho", null, null, null)
        }
        val dir = File(context.filesDir, "remote")
        dir.mkdirs()
        val safeId = installId.filter { Character.isLetterOrDigit(it) || it == '-' }
        val apk = File(dir, safeId.take(64) + ".apk")
        try {
            progress(Downloading)
            val sha: String
            try {
                sha = runInterruptible(Dispatchers.IO) { downloadApk(this, url, apk) }
            } catch (e: ApkTooLargeException) {
                return InstallFailed("arquivo grande demais", null, null, null)
            } catch (e: CancellationException) {
                throw e
            } catch (e: IOException) {
                Log.w(TAG, LogFormat.format("download of $installId failed"), e)
                return InstallFailed("download falhou", null, null, null)
            }
            val info = withContext(Dispatchers.IO) { readApkInfo(context, apk) }
            // Guardian's own packages and system apps may not be replaced remotely.
            val protectedPackages = setOf(
                context.packageName,
                "br.com.example.kidsguardian",
                "br.com.example.kidsguardian.debug",
                "br.com.example.kidsapp",
            )
            val isSystemApp: (String) -> Boolean = context::isInstalledSystemApp
            val refusal: String? = if (info != null) {
                val packageName = info.packageName
                if (packageName.length <= 255 && PackageNames.pattern.matches(packageName)) {
                    if (protectedPackages.contains(packageName) || isSystemApp(packageName)) {
                        "pacote recusado"
                    } else {
                        null
                    }
                } else {
                    "apk inv\u00e1lido"
                }
            } else {
                "apk inv\u00e1lido"
            }
            if (refusal != null) {
                return InstallFailed(refusal, info?.packageName, info?.versionCode, sha)
            }
            progress(Installing(info!!.versionCode, info.packageName, sha))
            val result = commitSession(installId, info.packageName, apk)
            val status = result.status
            return if (status == 0) {
                val packageName = info.packageName
                Installed(installedVersionCode(context, packageName) ?: info.versionCode, packageName, sha)
            } else {
                val msg = "install of " + info.packageName + " refused: status=" + status + " " + result.message
                Log.w(TAG, LogFormat.format(msg), null)
                InstallFailed(refusalMessage(result), info.packageName, info.versionCode, sha)
            }
        } finally {
            apk.delete()
        }
    }

    suspend fun saveLockout(value: String) {
        (first as WallpaperRepository).writeKey(stringPreferencesKey("lockout_" + (second as String)), value)
    }

    fun stopWork(workSpecId: StartStopToken, reason: Int) {
        val runnable = StopWorkRunnable(first as Processor, workSpecId, false, reason)
        (second as TaskExecutor).executeOnTaskThread(runnable)
    }

    override fun toString(): String {
        return when (kind) {
            5 -> (first as Map<*, *>).toString()
            else -> super.toString()
        }
    }

    companion object {
        private const val TAG = "Guardian.JalreZo"

        @JvmStatic
        fun uninstantiableReason(type: Class<*>): String? {
            val modifiers = type.modifiers
            if (Modifier.isInterface(modifiers)) {
                return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: " +
                    type.name
            }
            if (Modifier.isAbstract(modifiers)) {
                return "Abstract classes can't be instantiated! Adjust the R8 configuration or register an InstanceCreator or a TypeAdapter for this type. Class name: " +
                    type.name + "\nSee " +
                    "https://github.com/google/gson/blob/main/Troubleshooting.md#" + "r8-abstract-class"
            }
            return null
        }

        @JvmStatic
        fun refusalMessage(result: SessionResult): String {
            val status = result.status
            if (status == -1000) {
                return "tempo esgotado"
            }
            val refused = "instala\u00e7\u00e3o recusada pelo sistema"
            if (status == -1) {
                return "instala\u00e7\u00e3o recusada pelo sistema"
            }
            val code = Regex("INSTALL_[A-Z_]+").find(result.message)?.value
            return if (code != null) "instala\u00e7\u00e3o recusada pelo sistema ($code)" else refused
        }
    }
}
