package best.vanish.music.data.local

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Keeps the bearer token in the app's settings. An empty string means signed out.
 */
class TokenStore(context: Context) {
    private val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
    private val _token = MutableStateFlow(prefs.getString(KEY_TOKEN, "").orEmpty())
    val token: Flow<String> = _token.asStateFlow()

    suspend fun save(token: String) {
        prefs.edit().putString(KEY_TOKEN, token).apply()
        _token.value = token
    }

    suspend fun clear() = save("")

    companion object {
        const val PREFS = "vanish_settings"
        const val KEY_TOKEN = "token"
    }
}
