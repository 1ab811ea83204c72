/*
 * Request body for a playlist: name is required, description is optional, and isPublic travels as
 * is_public and defaults to true.
 */
package best.vanish.music.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlaylistRequest(
    val name: String,
    val description: String? = null,
    @Json(name = "is_public") val isPublic: Boolean = true,
)
