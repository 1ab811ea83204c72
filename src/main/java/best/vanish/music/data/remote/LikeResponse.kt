package best.vanish.music.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * is_liked is the track's new state; null when the server leaves it out.
 */
@JsonClass(generateAdapter = true)
data class LikeResponse(
    val ok: Boolean,
    @Json(name = "is_liked") val isLiked: Boolean? = null,
)
