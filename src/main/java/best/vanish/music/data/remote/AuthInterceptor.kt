/*
 * Adds a bearer Authorization header from the stored token to each OkHttp request, or sends the
 * request unchanged when no token is stored.
 */
package best.vanish.music.data.remote

import best.vanish.music.data.local.TokenStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(
    private val tokenStore: TokenStore
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // Blocks the calling OkHttp thread until the token flow emits its first value.
        val token = runBlocking { tokenStore.token.first() }

        val request = if (!token.isNullOrBlank()) {
            chain.request().newBuilder()
                .header("Authorization", "Bearer $token")
                .build()
        } else {
            chain.request()
        }

        return chain.proceed(request)
    }
}
