/*
 * One playlist decoded from JSON; is_public maps to isPublic and defaults to true, and tracks
 * defaults to empty.
 */
package best.vanish.music.domain.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Playlist(
    val id: Long,
    val name: String,
    val description: String? = null,
    @Json(name = "is_public") val isPublic: Boolean = true,
    val tracks: List<Track> = emptyList(),
)
