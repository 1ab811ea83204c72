package best.vanish.music

import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val server = StubServer()
    private val rules = appRules(server)
    private val compose = rules.first

    @get:Rule
    val chain = rules.second

    @Test
    fun withoutTokenStartsAtLogin() {
        compose.waitForText("Sign in")
        compose.onNodeWithText("Username").assertExists()
    }
}
