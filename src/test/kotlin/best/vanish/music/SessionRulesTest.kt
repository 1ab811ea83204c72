/*
 * Unit checks of session rules. They cover which failures safeCall marks as unauthorized, when
 * AuthInterceptor adds a bearer header, and that a refused sign-in or one without a token stores
 * nothing.
 */
package best.vanish.music

import best.vanish.music.core.ResultState
import best.vanish.music.data.local.TokenStore
import best.vanish.music.data.remote.AuthInterceptor
import best.vanish.music.data.repository.ApiException
import best.vanish.music.data.repository.safeCall
import java.io.IOException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionRulesTest {
    @Test
    fun safeCallFlagsOnlyAuthFailuresAsUnauthorized() = runBlocking {
        // Unauthorized comes from a 401 status or from the auth_required message even with status
        // 200; other statuses and IO errors are not flagged.
        assertEquals(ResultState.Error("Request failed", true), safeCall { throw ApiException("Request failed", 401) })
        assertEquals(ResultState.Error("auth_required", true), safeCall { throw ApiException("auth_required", 200) })
        assertEquals(ResultState.Error("boom", false), safeCall { throw ApiException("boom", 500) })
        assertEquals(ResultState.Error("offline", false), safeCall { throw IOException("offline") })
    }

    @Test
    fun authInterceptorSendsTheTokenOnlyWhenItIsNotBlank() = runBlocking {
        CannedServer("/" to (200 to "{}")).use { server ->
            val tokens = TokenStore(app)
            val client = OkHttpClient.Builder().addInterceptor(AuthInterceptor(tokens)).build()
            // Blank and empty tokens both go out with no Authorization header at all, which the
            // recorded null entries show.
            for (token in listOf("abc", " ", "")) {
                tokens.save(token)
                // Each response is closed before the next call is made.
                client.newCall(Request.Builder().url(server.url).build()).execute().close()
            }
            assertEquals(listOf("Bearer abc", null, null), server.requests.map { it.first })
        }
    }

    @Test
    fun failedSignInStoresNothing() = runBlocking {
        CannedServer("/api/v1/auth/login" to (200 to """{"ok":false,"error":"Invalid username or password"}""")).use { server ->
            val auth = server.container().authRepository
            assertEquals(ResultState.Error("Invalid username or password", false), auth.login("vanish", "nope"))
            // The stored token still reads as empty after the refused sign-in.
            assertEquals("", auth.token.first())
            // An ok reply that lacks a token is still a failure, reported with the generic Unable
            // to sign in message.
            server.routes["/api/v1/auth/login"] = 200 to """{"ok":true,"user":{"id":1,"username":"vanish"}}"""
            assertEquals(ResultState.Error("Unable to sign in", false), auth.login("vanish", "vanish123"))
            assertEquals("", auth.token.first())
        }
    }
}
