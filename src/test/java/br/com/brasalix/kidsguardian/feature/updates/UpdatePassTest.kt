package br.com.brasalix.kidsguardian.feature.updates

import android.app.PendingIntent
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.os.Looper
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import androidx.work.workDataOf
import app.install.PendingGuardianUpdate
import app.install.StateHolder
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import org.conscrypt.Conscrypt
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.app
import testing.await
import testing.graph
import testing.makeDeviceOwner
import testing.queued

/**
 * The update pass as the program starts it (BOOT_COMPLETED, or the install-now work), against an HTTPS server on this
 * machine serving the version file and APKs built here. Its own sandbox ([Config.instrumentedPackages]):
 * BuildConfig then reads the server's address set in [startServer].
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.config"])
class UpdatePassTest {
    /**
     * The kids app's package, used both as an installed package and as the kids entry of the
     * version file.
     */
    private val kids = "com.example.kidsapp"
    /**
     * Every installer session the pass opened, read afresh on each access.
     */
    private val sessions get() = app.packageManager.packageInstaller.allSessions

    @Test
    fun bootInstallsANewerKidsAppAndRecordsTheResult() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            // Installed at version 6, so the served 7 is newer.
            packageName = kids; longVersionCode = 6; applicationInfo = ApplicationInfo().apply { packageName = kids }
        })
        serve(kids = apk(kids, 7))
        boot()
        await { sessions.isNotEmpty() }
        // single also checks that the pass opened exactly one session.
        val session = sessions.single()
        assertEquals(kids, session.appPackageName)
        // The installer's result, sent as Android sends it through the session's status receiver (Robolectric's commit
        // sends that receiver no status, which counts as a failure).
        PendingIntent.getBroadcast(app, session.sessionId, Intent(app, InstallResultReceiver::class.java), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE)
            .send(app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_SUCCESS))
        // The STATUS_SUCCESS sent above is recorded as self_update_ok.
        await { queued().any { it.eventType == "self_update_ok" } }
        assertEquals("Kids App", queued().single { it.eventType == "self_update_ok" }.appLabel)
    }

    @Test
    fun aWrongChecksumIsRefusedAndNothingIsInstalled() {
        // Sixty-four zeros cannot match the APK's real digest, so the download must be rejected.
        serve(kids = apk(kids, 7), sha256 = "0".repeat(64))
        boot()
        // boot waits for the check work to finish, so any session would exist by now.
        assertTrue(sessions.isEmpty())
        // The updates cache folder is empty or absent (list returns null then), so the refused
        // download was not kept.
        assertEquals(emptyList<String>(), File(app.cacheDir, "updates").list()?.toList().orEmpty())
    }

    @Test
    fun aGuardianUpdateFoundByDayWaitsForTheNightUnlessForced() {
        val zone = TimeZone.getDefault()
        // Noon where the pass runs, whatever the hour here.
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).hour)))
        try {
            serve(guardian = apk(app.packageName, 2))
            boot()
            // Found at noon, the guardian update opens no session.
            assertTrue(sessions.isEmpty())
            val state = (graph.stateHolderProvider.get() as StateHolder).state.value
            // The pending update is versionName v2, due at 23:00 today in the default zone.
            assertEquals(PendingGuardianUpdate("v2", LocalDate.now(ZoneId.systemDefault()).atTime(LocalTime.of(23, 0)).atZone(ZoneId.systemDefault()).toInstant()), state)

            // "Atualizar agora" (update-required screen, HOME's update footer) queues the install-now work.
            val request = OneTimeWorkRequest.Builder(UpdateWorker::class.java).setInputData(workDataOf("install_now" to true)).build()
            // KEEP leaves an install-now work that is already queued in place instead of replacing
            // it.
            WorkManager.getInstance(app).enqueueUniqueWork("guardian_update_install_now", ExistingWorkPolicy.KEEP, request)
            // The forced install opens a session for the app's own package despite the daytime
            // hour.
            await { sessions.isNotEmpty() }
            assertEquals(app.packageName, sessions.single().appPackageName)
        } finally {
            // Restores the zone even when an assertion fails, since the default is JVM-wide.
            TimeZone.setDefault(zone)
        }
    }

    /** As a device owner whose installed build is signed with the test key: BOOT_COMPLETED, then the queued check runs to its end. */
    private fun boot() {
        // Device-owner status is set before the receiver runs.
        makeDeviceOwner()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
            // The installed build is given the test certificate as its signer, and signingInfo is
            // cleared so the signatures array is the only signer information set.
            signatures = arrayOf(Signature(cert.encoded)); signingInfo = null
        }
        // The test WorkManager must be initialised before the receiver enqueues; it runs work
        // synchronously once its constraints are met.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, UpdateBootReceiver::class.java))
        // Idling the main looper delivers the broadcast, so the receiver has enqueued the check
        // work before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // single: the receiver queues exactly one guardian_update_check_now work.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("guardian_update_check_now").get().single()
        // Releases whatever constraints the work was queued with, so it runs now.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        // The test polls until the work reaches a finished state.
        await { WorkManager.getInstance(app).getWorkInfoById(work.id).get()!!.state.isFinished }
    }

    /** The version file offers [kids] and [guardian] (served at /files/<package>.apk), each with its SHA-256 unless [sha256] is given. */
    private fun serve(kids: Apk? = null, guardian: Apk? = null, sha256: String? = null) {
        // Clears what an earlier test served, so each test's version file lists only its own
        // entries.
        files.clear()
        fun entry(pkg: String, apk: Apk): String {
            files["/files/$pkg.apk"] = apk.bytes
            // Each byte becomes two lowercase hex digits, giving the 64-character SHA-256 text.
            val sha = sha256 ?: MessageDigest.getInstance("SHA-256").digest(apk.bytes).joinToString("") { "%02x".format(it) }
            // versionName is "v" plus the code, as apk writes it into the manifest; downloadUrl is
            // relative to the server root.
            return """{"versionCode":${apk.versionCode},"versionName":"v${apk.versionCode}","downloadUrl":"files/$pkg.apk","sha256":"$sha"}"""
        }
        // Keys are kids and guardian; for example, serve(kids = apk(kids, 7)) gives
        // {"kids":{"versionCode":7,...}}, and no APKs give {}.
        val entries = listOfNotNull(kids?.let { "\"kids\":" + entry(this.kids, it) }, guardian?.let { "\"guardian\":" + entry(app.packageName, it) })
        files["/api/apps/version"] = entries.joinToString(",", "{", "}").toByteArray()
    }

    /**
     * The version code announced in the version file, and the APK bytes served for it.
     */
    private class Apk(val versionCode: Int, val bytes: ByteArray)

    /**
     * An APK of [pkg] at [versionCode], its manifest compiled by aapt, and what Android reads from it once downloaded:
     * Robolectric parses the manifest but cannot collect an archive's signers (v1 needs StrictJarFile's natives, v2 a
     * JDK-private buffer), so the signer given is the test key, as for the installed guardian.
     */
    private fun apk(pkg: String, versionCode: Int): Apk {
        /**
         * Written into the class's temp folder and overwritten for each APK built.
         */
        val manifest = File(dir, "AndroidManifest.xml")
        manifest.writeText(
            """<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="$pkg" android:versionCode="$versionCode" android:versionName="v$versionCode">
              |<uses-sdk android:minSdkVersion="26" android:targetSdkVersion="26" /><application /></manifest>""".trimMargin(),
        )
        val apk = File(dir, "$pkg.apk")
        /**
         * aapt links the manifest against the framework resources at that path and writes an APK
         * with no code; run fails the test if aapt exits with a nonzero code.
         */
        run("aapt", "package", "-f", "-M", manifest.path, "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.path)
        /**
         * Package and version are read from the built archive; the signer is set by hand to the
         * test certificate.
         */
        val info = app.packageManager.getPackageArchiveInfo(apk.path, 0)!!.apply { signatures = arrayOf(Signature(cert.encoded)) }
        /**
         * Registered for cacheDir/updates/<package>-<versionCode>.apk, the path at which the
         * shadow package manager answers with this info.
         */
        shadowOf(app.packageManager).setPackageArchiveInfo(File(app.cacheDir, "updates/$pkg-$versionCode.apk").path, info)
        return Apk(versionCode, apk.readBytes())
    }

    companion object {
        /**
         * Read by the server's handler threads while tests write to it, hence a concurrent map
         * keyed by request path.
         */
        private val files = ConcurrentHashMap<String, ByteArray>()
        private lateinit var dir: File
        private lateinit var server: HttpsServer
        private lateinit var cert: X509Certificate
        /**
         * The value each system property had before its first change, null when it was unset,
         * restored by stopServer.
         */
        private val saved = mutableMapOf<String, String?>()

        private fun run(vararg command: String) {
            // Standard error is merged into the output, so a failure message shows everything the
            // tool printed.
            val process = ProcessBuilder(*command).redirectErrorStream(true).start()
            // The output is read to its end before waitFor, so a full pipe cannot stall the
            // process.
            val out = process.inputStream.bufferedReader().readText()
            check(process.waitFor() == 0) { "${command[0]} failed: $out" }
        }

        private fun setProperty(name: String, value: String) {
            // putIfAbsent keeps the value from before the first change when a property is set
            // twice.
            saved.putIfAbsent(name, System.getProperty(name))
            System.setProperty(name, value)
        }

        @BeforeClass
        @JvmStatic
        fun startServer() {
            // Holds the key store and the built APKs; deleted in stopServer.
            dir = Files.createTempDirectory("update-pass").toFile()
            val store = File(dir, "key.p12")
            run(
                File(System.getProperty("java.home"), "bin/keytool").path, "-genkeypair", "-keystore", store.path, "-storetype", "PKCS12",
                "-storepass", "secret", "-keypass", "secret", "-alias", "test", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
            )
            // The SUN provider is named explicitly here, as SunJSSE is for the key managers below,
            // rather than taking the first provider.
            val keyStore = KeyStore.getInstance("PKCS12", "SUN").apply { store.inputStream().use { load(it, "secret".toCharArray()) } }
            cert = keyStore.getCertificate("test") as X509Certificate
            val keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE").apply { init(keyStore, "secret".toCharArray()) }
            // Conscrypt, the provider Robolectric puts first: the JDK's own TLS fails to start beside it.
            val tls = SSLContext.getInstance("TLS", Conscrypt.newProvider()).apply { init(keys.keyManagers, null, null) }
            server = HttpsServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                httpsConfigurator = HttpsConfigurator(tls)
                createContext("/") { ex ->
                    val body = files[ex.requestURI.path]
                    // Unknown paths get a 404 with length -1, meaning no body; known paths get
                    // their bytes with the exact length.
                    ex.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
                    ex.responseBody.use { out -> body?.let { out.write(it) } }
                }
                start()
            }
            // BuildConfig reads this property for the API base URL inside the class's own sandbox.
            setProperty("guardian.apiBaseUrl", "https://127.0.0.1:${server.address.port}/")
            // Points the JVM's default trust store at the same PKCS12 file, so clients trust the
            // self-signed certificate.
            setProperty("javax.net.ssl.trustStore", store.path)
            setProperty("javax.net.ssl.trustStoreType", "PKCS12")
            setProperty("javax.net.ssl.trustStorePassword", "secret")
        }

        @AfterClass
        @JvmStatic
        fun stopServer() {
            server.stop(0)
            // Each saved property is put back, or cleared when it was unset before.
            saved.forEach { (name, value) -> if (value == null) System.clearProperty(name) else System.setProperty(name, value) }
            dir.deleteRecursively()
        }
    }
}
