package best.vanish.music

import VanishServer
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import best.vanish.music.data.local.TokenStore
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

val app: VanishApp get() = ApplicationProvider.getApplicationContext()
val settings: SharedPreferences get() = app.getSharedPreferences(TokenStore.PREFS, Context.MODE_PRIVATE)

/**
 * Starts the stub server on a free port and points the app's server setting at it. The server
 * offers no newer version unless a test says so.
 */
class StubServer : ExternalResource() {
    lateinit var server: VanishServer
    private var scenario: ActivityScenario<MainActivity>? = null

    override fun before() {
        server = VanishServer(0)
        server.setLatestVersion(BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME, 1, true)
        settings.edit().putString(AppContainer.KEY_SERVER_URL, server.baseUrl()).commit()
    }

    override fun after() {
        scenario?.close()
        server.stop()
    }

    /** Signs in through the app's own repository, as the login screen does. */
    fun signIn(user: String = "vanish") = runBlocking { app.container.authRepository.login(user, "${user}123") }

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java).also { scenario = it }
}

/** Answers each path ("METHOD /path" first, then "/path") with a fixed status and body, and records each request's auth header and body. */
class CannedServer(vararg canned: Pair<String, Pair<Int, String>>) : AutoCloseable {
    val routes = mutableMapOf(*canned)
    val requests = mutableListOf<Pair<String?, String>>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests += exchange.requestHeaders.getFirst("Authorization") to exchange.requestBody.readBytes().decodeToString()
            val path = exchange.requestURI.path
            val (code, body) = routes["${exchange.requestMethod} $path"] ?: routes[path] ?: (404 to """{"ok":false}""")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    val url get() = "http://127.0.0.1:${server.address.port}/"

    /** The app's container, pointed at this server. */
    fun container(): AppContainer {
        settings.edit().putString(AppContainer.KEY_SERVER_URL, url).commit()
        return AppContainer(app)
    }

    override fun close() = server.stop(0)
}

/** Waits for a text on screen; on a timeout prints what the screen shows. */
fun ComposeTestRule.waitForText(text: String, timeout: Long = 5_000) = try {
    waitUntil(timeout) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
} catch (e: ComposeTimeoutException) {
    onAllNodes(isRoot()).fetchSemanticsNodes().indices.forEach { println(onAllNodes(isRoot())[it].printToString()) }
    throw e
}

fun ComposeTestRule.waitForNoText(text: String) =
    waitUntil(5_000) { onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

/** Runs the main looper, which view models and the installer report to, until [done]. */
fun idleUntil(done: () -> Boolean) {
    while (!done()) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

fun Job.finish() = idleUntil { isCompleted }
