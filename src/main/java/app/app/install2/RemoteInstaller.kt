package app.install2

import androidx.datastore.preferences.core.stringPreferencesKey
import a2.u_2
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import br.com.brasalix.kidsguardian.feature.updates.remote.JalreZoResultReceiver
import f2.x_2
import f2.y_2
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
import x2.P_2
import app.install2.i
import app.install2.l_2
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
class RemoteInstaller(@JvmField val kind: Int) : q1.c_2, x2.g_2 {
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
        second = y0.b_2(database, 0)
    }

    constructor(context: Context) : this(3) {
        first = context
        val builder = x_2()
        builder.w = g2.b_2.b(30L, TimeUnit.SECONDS)
        builder.x = g2.b_2.b(60L, TimeUnit.SECONDS)
        builder.v = g2.b_2.b(15L, TimeUnit.MINUTES)
        builder.h = true
        builder.i = false
        second = y_2(builder)
    }

    constructor(prefs: WallpaperRepository, keySuffix: String) : this(2) {
        first = prefs
        second = keySuffix
    }

    constructor(processor: q0.i, workTaskExecutor: B0.b_2) : this(8) {
        first = processor
        second = workTaskExecutor
    }

    constructor(callbackCall: x2.m_2, callback: x2.g_2) : this(10) {
        second = callbackCall
        first = callback
    }

    override fun a(call: x2.d_2, t: Throwable) {
        (second as x2.m_2).d.execute(q0.h_2(this, first as x2.g_2, t, 2))
    }

    override fun b(o: Any?) {
        val data = o as String
        val transport = first as p1.e_2
        val options = i()
        options.b = "POST"
        options.c = data
        val request = transport.i(options)
        request.c("success", o1.i(second as J.b_2, 2))
        request.c("error", p1.c_2(transport, 2))
        request.e()
    }

    override fun c(call: x2.d_2, response: P_2) {
        (second as x2.m_2).d.execute(q0.h_2(this, first as x2.g_2, response, 1))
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

    /** Decodes one text frame into a packet; binary attachments are collected by [decodeBinary]. */
    fun decodeText(s: String) {
        val length = s.length
        var valid = false
        val type = Character.getNumericValue(s[0])
        val packet = u1.d_2(type)
        if (type < 0 || type > 6) {
            throw u1.b_2("unknown packet type " + packet.a)
        }
        var index: Int
        if (5 == type || 6 == type) {
            if (!s.contains("-") || length <= 1) {
                throw u1.b_2("illegal attachments")
            }
            val builder = StringBuilder()
            index = 0
            while (true) {
                index++
                if (s[index] == '-') {
                    break
                }
                builder.append(s[index])
            }
            packet.e = builder.toString().toInt()
        } else {
            index = 0
        }
        if (length > index + 1 && '/' == s[index + 1]) {
            val builder = StringBuilder()
            var next = index
            while (true) {
                next = index + 1
                val ch = s[next]
                if (',' == ch) {
                    break
                }
                builder.append(ch)
                index += 2
                if (index == length) {
                    break
                }
                index = next
            }
            packet.c = builder.toString()
            index = next
        } else {
            packet.c = "/"
        }
        if (length > index + 1 && Character.getNumericValue(s[index + 1]) > -1) {
            val builder = StringBuilder()
            while (true) {
                val next = index + 1
                val ch = s[next]
                if (Character.getNumericValue(ch) >= 0) {
                    builder.append(ch)
                    index += 2
                    if (index != length) {
                        index = next
                        continue
                    }
                    index = next
                }
                try {
                    packet.b = builder.toString().toInt()
                    break
                } catch (e: NumberFormatException) {
                    throw u1.b_2("invalid payload")
                }
            }
        }
        if (length > index + 1) {
            val data: Any? = try {
                s[index + 1]
                w2.d_2(s.substring(index + 1)).e()
            } catch (e: w2.b_2) {
                u1.c_2.a.log(Level.WARNING, "An error occured while retrieving data from JSONTokener", e)
                throw u1.b_2("invalid payload")
            }
            packet.d = data
            when (packet.a) {
                0, 4 -> valid = data is w2.c_2
                1 -> if (data == null) {
                    valid = true
                }
                2, 5 -> if (data is w2.a_2) {
                    if (data.a.size > 0) {
                        val values = data.a
                        if (!w2.c_2.b.equals(if (values.size <= 0) null else values[0])) {
                            valid = true
                        }
                    }
                }
                3, 6 -> valid = data is w2.a_2
                else -> {}
            }
            if (!valid) {
                throw u1.b_2("invalid payload")
            }
        }
        val logger = u1.c_2.a
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("decoded $s as $packet")
        }
        val packetType = packet.a
        if (5 != packetType && 6 != packetType) {
            val callback = second as m1.h_2?
            if (callback != null) {
                callback.a.a("packet", arrayOf<Any?>(packet))
            }
        } else {
            val reconstructor = l_2()
            reconstructor.d = packet
            reconstructor.e = ArrayList<Any?>()
            first = reconstructor
            if ((reconstructor.d as u1.d_2).e == 0) {
                val callback = second as m1.h_2?
                if (callback != null) {
                    callback.a.a("packet", arrayOf<Any?>(packet))
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun decodeBinary(bytes: ByteArray) {
        val reconstructor = first as l_2?
            ?: throw RuntimeException("got binary data when not reconstructing a packet")
        (reconstructor.e as ArrayList<Any?>).add(bytes)
        val size = (reconstructor.e as ArrayList<*>).size
        val pending = reconstructor.d as u1.d_2
        var completed: u1.d_2? = null
        if (size == pending.e) {
            val parts = (reconstructor.e as ArrayList<ByteArray>).toTypedArray()
            pending.d = u1.a_2.b(pending.d, parts)
            pending.e = -1
            reconstructor.d = null
            reconstructor.e = ArrayList<Any?>()
            completed = pending
        }
        if (completed != null) {
            first = null
            val callback = second as m1.h_2?
            if (callback != null) {
                callback.a.a("packet", arrayOf<Any?>(completed))
            }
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

    fun getConstructor(typeToken: h1.a_2): c1.o_2 {
        val instanceCreators = first as Map<*, *>
        val type = typeToken.b
        if (instanceCreators[type] != null) {
            throw ClassCastException()
        }
        val rawType = typeToken.a
        if (instanceCreators[rawType] != null) {
            throw ClassCastException()
        }
        val special = if (EnumSet::class.java.isAssignableFrom(rawType)) {
            c1.e_2(0, type)
        } else if (rawType == EnumMap::class.java) {
            c1.e_2(1, type)
        } else {
            null
        }
        if (special != null) {
            return special
        }
        c1.d_2.f(second as List<*>)
        var defaultConstructor: c1.o_2? = null
        if (!Modifier.isAbstract(rawType.modifiers)) {
            val constructor: Constructor<*>? = try {
                rawType.getDeclaredConstructor()
            } catch (e: NoSuchMethodException) {
                null
            }
            if (constructor != null) {
                val failure: String? = try {
                    constructor.isAccessible = true
                    null
                } catch (e: Exception) {
                    "Failed making constructor '" + f1.c_2.b(constructor) +
                        "' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: " +
                        e.message + f1.c_2.e(e)
                }
                defaultConstructor = if (failure != null) u_2(failure, 2) else D0.r(constructor, 13)
            }
        }
        if (defaultConstructor != null) {
            return defaultConstructor
        }
        var collectionConstructor: A1.d_2? = null
        if (Collection::class.java.isAssignableFrom(rawType)) {
            collectionConstructor = if (SortedSet::class.java.isAssignableFrom(rawType)) {
                A1.d_2(11)
            } else if (Set::class.java.isAssignableFrom(rawType)) {
                A1.d_2(12)
            } else if (Queue::class.java.isAssignableFrom(rawType)) {
                A1.d_2(13)
            } else {
                A1.d_2(14)
            }
        } else if (Map::class.java.isAssignableFrom(rawType)) {
            collectionConstructor = if (ConcurrentNavigableMap::class.java.isAssignableFrom(rawType)) {
                A1.d_2(15)
            } else if (ConcurrentMap::class.java.isAssignableFrom(rawType)) {
                A1.d_2(16)
            } else if (SortedMap::class.java.isAssignableFrom(rawType)) {
                A1.d_2(17)
            } else if (type is ParameterizedType &&
                !String::class.java.isAssignableFrom(h1.a_2(type.actualTypeArguments[0]).a)
            ) {
                A1.d_2(18)
            } else {
                A1.d_2(19)
            }
        }
        if (collectionConstructor != null) {
            return collectionConstructor
        }
        val message = uninstantiableReason(rawType)
        if (message != null) {
            return u_2(message, 1)
        }
        return D0.r(rawType, 12)
    }

    fun dependentWorkIds(prerequisiteId: String?): ArrayList<String?> {
        val query = f0.n_2.h(1, "SELECT work_spec_id FROM dependency WHERE prerequisite_id=?")
        if (prerequisiteId == null) {
            query.l(1)
        } else {
            query.g(1, prerequisiteId)
        }
        val database: WorkDatabase = first as WorkDatabase_Impl
        database.b()
        val cursor = database.m(query, null)
        val list: ArrayList<String?>
        try {
            list = ArrayList(cursor.count)
            while (cursor.moveToNext()) {
                list.add(if (cursor.isNull(0)) null else cursor.getString(0))
            }
        } finally {
            cursor.close()
            query.k()
        }
        return list
    }

    fun deliver(result: C.h_2) {
        val reason = result.b
        val callback = first as q0.d_2
        val handler = second as Handler
        if (reason == 0) {
            handler.post(C.a_2(0, callback, result.a))
        } else {
            handler.post(C.b_2(callback, reason, 0))
        }
    }

    /** Downloads the APK at [url], validates it and installs it, reporting each step to [progress]. */
    suspend fun install(installId: String, url: String, progress: ProgressReporter): Any {
        val context = first as Context
        val isDeviceOwner = runCatching {
            context.getSystemService(DevicePolicyManager::class.java).isDeviceOwnerApp(context.packageName)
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
                sha = runInterruptible(Dispatchers.IO) { downloadApk(second as y_2, url, apk) }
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

    fun stopWork(workSpecId: q0.o_2, reason: Int) {
        val runnable = z0.n_2(first as q0.i, workSpecId, false, reason)
        (second as B0.b_2).a(runnable)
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
