/*
 * End-to-end session tests: which screen the app opens on with and without a stored token, signing
 * in with the right or wrong password, signing out, and a token the server refuses. The token is
 * checked directly in the shared preferences the app writes.
 */
package best.vanish.music

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import best.vanish.music.data.local.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    @get:Rule
    val stub = StubServer()

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Reads the stored token, which defaults to empty when none is saved.
     */
    private val token get() = settings.getString(TokenStore.KEY_TOKEN, "")

    private fun signInWith(password: String) {
        stub.launch()
        compose.waitForText("Sign in")
        compose.onNodeWithText("Username").performTextInput("vanish")
        compose.onNodeWithText("Password").performTextInput(password)
        // The stub accepts vanish123 for vanish, the same user-plus-123 pattern StubServer.signIn
        // uses.
        compose.onNodeWithText("Sign in").performClick()
    }

    @Test
    fun withoutTokenStartsAtLogin() {
        stub.launch()
        compose.waitForText("Sign in")
        compose.onNodeWithText("Username").assertExists()
    }

    @Test
    fun storedTokenStartsAtHome() {
        stub.signIn()
        stub.launch()
        compose.waitForText("Recent tracks")
        compose.waitForText("Chrome Pulse")
    }

    @Test
    fun rightPasswordStoresTokenAndOpensHome() {
        signInWith("vanish123")
        compose.waitForText("Recent tracks")
        assertTrue(token!!.isNotBlank())
    }

    @Test
    fun wrongPasswordShowsServerErrorAndStaysOnLogin() {
        signInWith("nope")
        compose.waitForText("Invalid username or password")
        compose.onNodeWithText("Sign in").assertExists()
        // A refused sign-in leaves the stored token empty.
        assertEquals("", token)
    }

    @Test
    fun profileShowsUserAndSignOutReturnsToLogin() {
        stub.signIn()
        stub.launch()
        compose.waitForText("Profile")
        compose.onNodeWithText("Profile").performClick()
        compose.waitForText("Listens to everything")
        compose.onNodeWithText("vanish").assertExists()
        compose.onNodeWithText("Sign out").performClick()
        compose.waitForText("Sign in")
        assertEquals("", token)
    }

    @Test
    fun sessionTheServerRefusesReturnsToLogin() {
        // Stores a token the stub does not accept, so launching must lead back to the login
        // screen.
        settings.edit().putString(TokenStore.KEY_TOKEN, "expired").commit()
        stub.launch()
        compose.waitForText("Sign in")
    }
}
