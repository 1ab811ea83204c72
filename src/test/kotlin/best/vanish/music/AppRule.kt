package best.vanish.music

import VanishServer
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import best.vanish.music.data.local.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain

/**
 * Starts the stub server on a free port and points the app at it before MainActivity starts;
 * signs in as [user] through the app's own AuthRepository when one is given.
 */
class StubServer(private val user: String? = null, private val token: String? = null) : ExternalResource() {
    lateinit var server: VanishServer
    val app: VanishApp get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        server = VanishServer(0)
        app.getSharedPreferences(TokenStore.PREFS, Context.MODE_PRIVATE).edit()
            .putString(AppContainer.KEY_SERVER_URL, server.baseUrl())
            .putString(TokenStore.KEY_TOKEN, token.orEmpty())
            .commit()
        if (user != null) runBlocking { app.container.authRepository.login(user, "${user}123") }
    }

    override fun after() = server.stop()
}

/** The server rule around the activity rule, so the app starts against the server. */
fun appRules(server: StubServer) = createAndroidComposeRule<MainActivity>().let { it to RuleChain.outerRule(server).around(it) }

fun ComposeTestRule.waitForText(text: String, timeout: Long = 5_000) =
    waitUntil(timeout) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
