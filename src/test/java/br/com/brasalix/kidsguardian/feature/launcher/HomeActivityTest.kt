/*
 * Tests the HomeActivity launcher screen through Compose semantics. The Screens helper finds nodes
 * by their text and clicks them, and awaits text or conditions frame by frame. Each test first
 * puts data into the shared store, the prefs or a local server, because the screen reads that data
 * once it is composed. The test then drives the UI and checks effects outside it: the hidden state
 * reported by the gateway, WorkManager entries, and the bodies posted to the server. parentCode
 * recomputes the parents' code from the same secret written to prefs, so the lock test can type
 * one code the app must reject and one it must accept.
 */
package br.com.brasalix.kidsguardian.feature.launcher

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import app.blocking.AppDescriptor
import app.blocking.BlockReason
import app.blocking.DeviceBudget
import app.blocking.DevicePlan
import app.blocking.InstalledApp
import app.blocking.TemporaryBlock
import app.blocking3.LockState
import app.install.PendingGuardianUpdate
import app.install.ScreenViewModel
import app.install.StateHolder
import app.settings.PreferenceKeys
import br.com.brasalix.kidsguardian.feature.updates.UpdateWorker
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import java.time.Duration
import java.time.Instant
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import testing.Screens
import testing.Screens.texts
import testing.app
import testing.awaitFrames
import testing.gateway
import testing.graph
import testing.install
import testing.localServer
import testing.makeDeviceOwner
import testing.prefs
import testing.startProviders

// Drawn as AppStart draws (its own sandbox): Compose's per-thread frame dispatcher of the shared sandbox can be left
// without frames by the tests before.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeActivityTest {
    private val store get() = graph.screenViewModelProvider.get() as ScreenViewModel

    /**
     * Screens starts watching before each test and stops after it, so every test reads the nodes
     * of its own composition.
     */
    @Before fun watch() = Screens.watch()

    @After fun stop() = Screens.stop()

    /**
     * setup() takes the activity through create, start and resume. The intent is the MAIN/HOME
     * launch intent that a launcher receives.
     */
    private fun startHome() = Robolectric.buildActivity(
        HomeActivity::class.java,
        Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setClassName(app, HomeActivity::class.java.name),
    ).setup()

    /** The parents' code for [purpose] at [step] (10-minute steps): HMAC-SHA256 of the prefix and step, 6 digits. */
    private fun parentCode(purpose: LockState, step: Long): String {
        // The key is the same secret the lock test writes to prefs, so this code matches what the
        // app computes.
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(SECRET.toByteArray(), "HmacSHA256")) }
        // The message is the purpose's prefix followed by the step in decimal.
        val h = mac.doFinal((purpose.prefix + step).toByteArray())
        // The low four bits of the last byte pick an offset from 0 to 15. Four bytes starting
        // there end at index 18 at most, which fits inside the 32-byte digest.
        val o = h.last().toInt() and 0xf
        // The top bit is masked off so that bin is never negative.
        val bin = ((h[o].toInt() and 0x7f) shl 24) or ((h[o + 1].toInt() and 0xff) shl 16) or
            ((h[o + 2].toInt() and 0xff) shl 8) or (h[o + 3].toInt() and 0xff)
        // Keeps the last six decimal digits and pads with zeros, so a remainder of 42 becomes
        // "000042".
        return (bin % 1_000_000).toString().padStart(6, '0')
    }

    /**
     * Each character is typed by clicking the key labeled with that digit.
     */
    private fun type(code: String) = code.forEach { Screens.click(it.toString()) }

    @Test
    fun theLockLeadsThroughTheParentsCodeToTheMaintenancePanelWhoseReleaseUnhidesTheManagedAppsAndWhoseCheckQueuesAnUpdate() {
        // The order matters here. The app must be installed and the device made owner before the
        // gateway can hide the package, and the secret must be stored before Home starts.
        startProviders(app)
        install("a.managed")
        makeDeviceOwner()
        gateway.setHidden("a.managed", true)
        // The store is told that the hidden app is managed, so that "Liberar tudo" has an app to
        // unhide.
        store.managedHidden.value = setOf("a.managed")
        runBlocking { prefs.writeKey(PreferenceKeys.TOTP_SECRET_KEY, SECRET) }
        startHome()

        // The most-used panel's lock: the grid's one button without a label.
        awaitFrames { lock() != null }
        Screens.click(lock()!!)
        Screens.awaitText("Digite o código de 6 dígitos do responsável.")

        // Floors the epoch milliseconds into 10-minute steps, the same unit parentCode uses.
        val step = Math.floorDiv(Instant.now().toEpochMilli(), 600_000L)
        // Five neighboring steps are excluded, so the wrong code stays invalid even if the app
        // also accepts codes from nearby steps.
        val valid = (step - 2..step + 2).map { parentCode(LockState.MAINTENANCE, it) }.toSet()
        // Counts up from "000000" and takes the first code outside the valid set. At most five
        // codes are excluded, so it needs no more than six tries.
        type(generateSequence(0) { it + 1 }.map { it.toString().padStart(6, '0') }.first { it !in valid })
        Screens.click("Manutenção")
        Screens.awaitText("Código inválido.")

        type(parentCode(LockState.MAINTENANCE, step))
        Screens.click("Manutenção")
        Screens.awaitText("Sessão de manutenção ativa por 15 minutos.")
        Screens.click("Liberar tudo")
        // The package is no longer hidden once the release has gone through the gateway.
        awaitFrames { !gateway.isApplicationHidden("a.managed") }

        // WorkManager as the manifest's startup provider made it: the check is queued and the panel stays.
        Screens.click("Verificar atualização")
        // The check queues work tagged with UpdateWorker's class name.
        awaitFrames { WorkManager.getInstance(app).getWorkInfosByTag(UpdateWorker::class.java.name).get().isNotEmpty() }
        Screens.awaitText("Manutenção")
    }

    /**
     * Returns the first node that is a button and has neither text nor a content description.
     */
    private fun lock() = Screens.nodes().firstOrNull {
        it.config.getOrNull(SemanticsProperties.Role) == Role.Button && it.texts.isEmpty() &&
            it.config.getOrNull(SemanticsProperties.ContentDescription) == null
    }

    @Test
    fun aRequestForAnAppOutOfHoursShowsTheParentsApproval() {
        // The server's lambda reads this variable on every GET, so changing it later changes the
        // status the popup sees.
        var status = "CREATED"
        val posted = mutableListOf<String>()
        val server = localServer { path, method, body ->
            when {
                // Returns the id req-7, and the status URL the popup polls is built from it.
                method == "POST" && path == "/api/devices/dev-1/app-requests" -> { posted += body; """{"id":"req-7"}""" }
                method == "GET" && path == "/api/devices/dev-1/app-requests/req-7" -> """{"status":"$status"}"""
                else -> null
            }
        }
        try {
            runBlocking { prefs.writeKey(PreferenceKeys.DEVICE_ID_KEY, "dev-1") }
            // a.game is listed under the label "Jogo" and is temporarily blocked for being outside
            // its time window, which is why tapping it offers a request.
            store.descriptor.value = AppDescriptor(listOf(InstalledApp("a.game", "Jogo", false, null)), emptySet())
            store.plan.value = DevicePlan(
                LinkedHashMap(mapOf("a.game" to TemporaryBlock(BlockReason.OUTSIDE_TIME_WINDOW))), LinkedHashMap<String, Any>(), DeviceBudget(emptyMap()),
            )
            startHome()
            Screens.click("Jogo")
            Screens.click("Pedir liberação")
            Screens.awaitText("Pedido enviado aos responsáveis.")
            // single() also asserts that exactly one POST was made.
            assertTrue(posted.single(), posted.single().contains("\"packageName\":\"a.game\""))

            // The popup reads the request's status every minute until the parents answer.
            status = "APPROVED"
            // Advancing the looper clock by a minute runs the next status read, which now sees
            // APPROVED.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
            Screens.awaitText("Pedido aprovado pelos responsáveis.")
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aLongPressOnTheGridOpensPersonalizeWhoseSaveAsksTheParentsForAnAppByName() {
        val posted = mutableListOf<String>()
        val server = localServer { path, method, body ->
            if (method == "POST" && path == "/api/devices/dev-1/app-requests") { posted += body; """{"id":"req-8"}""" } else null
        }
        try {
            runBlocking { prefs.writeKey(PreferenceKeys.DEVICE_ID_KEY, "dev-1") }
            // The decor view receives raw touch events for the long press.
            val view = startHome().get().window.decorView
            Screens.awaitText("Mais usados")
            // A point at the horizontal center and nine tenths of the height, where the grid lies
            // on this screen.
            val (x, y) = view.width / 2f to view.height * 0.9f
            val down = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, y, 0)
            // Only the down event is sent at first, and the press is held until "Personalizar"
            // appears. That is how the long press opens it.
            view.dispatchTouchEvent(down)
            Screens.awaitText("Personalizar")
            // The up event reuses the down's downTime, so both belong to the same gesture.
            view.dispatchTouchEvent(MotionEvent.obtain(down.downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0))

            Screens.click("Salvar")
            Screens.awaitText("Pedir um app")
            // "Enviar" stays disabled while the name field is empty.
            assertTrue(Screens.nodes().single { "Enviar" in it.texts }.config.contains(SemanticsProperties.Disabled))
            // The first node that accepts SetText is the name field, and invoking its action
            // enters the text as typing would.
            val field = Screens.nodes().first { SemanticsActions.SetText in it.config }
            field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Minecraft"))
            Screens.click("Enviar")
            Screens.awaitText("Pedido enviado!")
            assertTrue(posted.single(), posted.single().contains("\"label\":\"Minecraft\""))
            // The popup then follows the request's status as HOME's does, on real-time ticks here (Compose's effect clock).
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun theFooterShowsTheStatusAndTheUpdateWhoseActionInstallsAtOnce() {
        // The test WorkManager is set up synchronously before Home starts, so the unique work can
        // be queried afterwards.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        // A plan with no entries shows the footer status "Uso livre".
        store.plan.value = DevicePlan(LinkedHashMap(), LinkedHashMap<String, Any>(), DeviceBudget(emptyMap()))
        (graph.stateHolderProvider.get() as StateHolder).mutableState.value =
            PendingGuardianUpdate("2.1.0", Instant.now().plus(Duration.ofHours(1)))
        startHome()
        Screens.awaitText("Uso livre")
        Screens.awaitText("Atualização disponível: v2.1.0")
        Screens.click("Atualizar")
        awaitFrames { WorkManager.getInstance(app).getWorkInfosForUniqueWork("guardian_update_install_now").get().isNotEmpty() }
    }

    private companion object {
        /**
         * Written to prefs in the lock test and used by parentCode, so both sides share one key.
         */
        const val SECRET = "inst-code-42"
    }
}
