/*
 * requireBody and requireOk turn a Retrofit response into its body or an ApiException, and
 * safeCall turns that or any other exception into a ResultState.Error.
 */
package best.vanish.music.data.repository

import best.vanish.music.core.ResultState
import best.vanish.music.data.remote.BasicResponse
import kotlinx.coroutines.CancellationException
import retrofit2.Response

internal suspend fun <T> safeCall(block: suspend () -> T): ResultState<T> {
    return try {
        ResultState.Success(block())
    } catch (error: ApiException) {
        // The flag is true for HTTP 401 or an auth_required message, so
        // ApiException("auth_required", 403) also counts.
        ResultState.Error(
            error.message ?: "Something went wrong",
            error.code == 401 || error.message == "auth_required"
        )
    } catch (error: CancellationException) {
        // A cancelled caller stops here instead of going on with an error result.
        throw error
    } catch (error: Exception) {
        ResultState.Error(error.message ?: "Network error")
    }
}

internal fun <T> requireBody(response: Response<T>): T {
    val body = response.body()
    if (!response.isSuccessful || body == null) throw ApiException("Request failed", response.code())
    return body
}

internal fun requireOk(response: Response<BasicResponse>) {
    // A successful response without a body counts as success
    if (response.isSuccessful && response.body() == null) return
    val body = requireBody(response)
    // A 200 response whose body has ok false still fails, carrying the body's error and code 200.
    if (!body.ok) throw ApiException(body.error ?: "Request failed", response.code())
}
