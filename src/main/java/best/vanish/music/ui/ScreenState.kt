/*
 * Immutable screen snapshot; every field defaults to idle, empty and error-free.
 */
package best.vanish.music.ui

data class ScreenState<T>(
    val loading: Boolean = false,
    val data: T? = null,
    val error: String? = null,
    val unauthorized: Boolean = false,
)
