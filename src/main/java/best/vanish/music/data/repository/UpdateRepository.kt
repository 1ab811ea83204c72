/*
 * Asks the API whether an update exists for this build's version code and name, and returns the
 * body only when the response has one whose ok is true.
 */
package best.vanish.music.data.repository

import best.vanish.music.BuildConfig
import best.vanish.music.core.ResultState
import best.vanish.music.data.remote.AppUpdateResponse
import best.vanish.music.data.remote.VanishApi

class UpdateRepository(
    private val api: VanishApi
) {
    suspend fun check(): ResultState<AppUpdateResponse> = safeCall {
        val response = api.appUpdate(versionCode = BuildConfig.VERSION_CODE, versionName = BuildConfig.VERSION_NAME)
        val body = response.body()
        if (!response.isSuccessful || body == null || !body.ok) {
            // The body's own error text wins over the fallback.
            throw ApiException(body?.error ?: "Unable to check app version", response.code())
        }
        body
    }
}
