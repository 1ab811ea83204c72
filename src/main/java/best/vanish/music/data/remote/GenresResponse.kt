package best.vanish.music.data.remote

import com.squareup.moshi.JsonClass

/**
 * Genres envelope. The `genres` array is a bare `List<String>` and defaults
 * to empty when the field is absent.
 */
@JsonClass(generateAdapter = true)
data class GenresResponse(
    val ok: Boolean,
    val genres: List<String> = emptyList(),
    val error: String? = null,
)
