package testing

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/**
 * The Compose screens shown while a test runs, dialogs included (each dialog is a window of its own), read and clicked
 * through their semantics as a user's taps reach them.
 */
object Screens {
    private val roots = mutableListOf<ViewRootForTest>()

    /** Collects every Compose root made from now on; call before the activity starts. */
    fun watch() {
        roots.clear()
        ViewRootForTest.onViewCreatedCallback = { synchronized(roots) { roots += it } }
    }

    fun stop() {
        ViewRootForTest.onViewCreatedCallback = null
        roots.clear()
    }

    /** The merged semantics nodes of the attached screens. */
    fun nodes(): List<SemanticsNode> = synchronized(roots) { roots.toList() }
        .filter { it.view.isAttachedToWindow }
        .flatMap { all(it.semanticsOwner.rootSemanticsNode) }

    private fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { all(it) }

    val SemanticsNode.texts: List<String> get() = config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()

    fun texts(): List<String> = nodes().flatMap { it.texts }

    /** Runs the main looper (its clock moves 20 ms a turn, so frames are drawn) until [text] is shown. */
    fun awaitText(text: String) = try {
        awaitFrames { nodes().any { text in it.texts } }
    } catch (e: AssertionError) {
        throw AssertionError("\"$text\" not shown; shown: ${texts()} (${roots.size} roots)", e)
    }

    /** Clicks the enabled clickable node that shows [text]. */
    fun click(text: String) {
        awaitText(text)
        click(nodes().first { text in it.texts && SemanticsActions.OnClick in it.config && SemanticsProperties.Disabled !in it.config })
    }

    fun click(node: SemanticsNode) {
        node.config[SemanticsActions.OnClick].action!!.invoke()
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    }
}

/**
 * Runs the main looper, moving its clock a frame at a time, until [done] holds. State writes are announced to Compose
 * each turn (as Compose's test rule does): the announcer Compose starts once per class loader may be bound to an
 * earlier test's looper.
 */
fun awaitFrames(done: () -> Boolean) = await {
    Snapshot.sendApplyNotifications()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
    done()
}

/** A server on this machine answering [handle] (path, method, body → status and JSON, null for 404); the app points at it. */
fun localServer(handle: (path: String, method: String, body: String) -> String?): HttpServer {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    server.createContext("/") { ex: HttpExchange ->
        val reply = handle(ex.requestURI.path, ex.requestMethod, ex.requestBody.readBytes().decodeToString())?.toByteArray()
        ex.sendResponseHeaders(if (reply == null) 404 else 200, reply?.size?.toLong() ?: -1)
        ex.responseBody.use { out -> reply?.let { out.write(it) } }
    }
    server.start()
    System.setProperty("guardian.apiBaseUrl", "http://127.0.0.1:${server.address.port}/")
    return server
}
