/*
 * Signs a user in through the remote API, saves the returned token, fetches the current account
 * and clears the token on sign-out. Both network calls run inside safeCall. When a response fails,
 * lacks the ok flag or lacks its fields, they throw an ApiException with the HTTP status code.
 */
package best.vanish.music.data.repository

import best.vanish.music.core.ResultState
import best.vanish.music.data.local.TokenStore
import best.vanish.music.data.remote.LoginRequest
import best.vanish.music.data.remote.VanishApi
import best.vanish.music.domain.model.User
import kotlinx.coroutines.flow.Flow

class AuthRepository(
    private val api: VanishApi,
    private val tokenStore: TokenStore
) {
    val token: Flow<String> = tokenStore.token

    suspend fun login(username: String, password: String): ResultState<User> =
        safeCall {
            val response = api.login(LoginRequest(username, password))
            val body = response.body()
            // Any missing piece rejects the sign-in, so a token is never saved without a user.
            if (!response.isSuccessful || body == null || !body.ok || body.token == null || body.user == null) {
                throw ApiException(body?.error ?: "Unable to sign in", response.code())
            }
            tokenStore.save(body.token)
            body.user
        }

    suspend fun account(): ResultState<User> =
        safeCall {
            val response = api.account()
            val body = response.body()
            if (response.isSuccessful && body?.ok == true && body.user != null) {
                body.user
            } else {
                // A server error message is preferred over the fallback text.
                throw ApiException(body?.error ?: "Session expired", response.code())
            }
        }

    /**
     * Local only: clears the stored token and makes no API call.
     */
    suspend fun logout() {
        tokenStore.clear()
    }
}
