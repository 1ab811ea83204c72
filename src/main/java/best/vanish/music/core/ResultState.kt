package best.vanish.music.core

/**
 * Outcome of a repository call. unauthorized marks an auth failure (HTTP 401 or "auth_required").
 */
sealed class ResultState<out T> {
    data class Success<T>(val data: T) : ResultState<T>()
    data class Error(val message: String, val unauthorized: Boolean = false) : ResultState<Nothing>()
    data object Loading : ResultState<Nothing>()
}
