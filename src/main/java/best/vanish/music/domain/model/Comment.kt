/*
 * One comment decoded from the server's JSON; username and created_at default to null when
 * missing.
 */
package best.vanish.music.domain.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Comment(
    val id: Long,
    val body: String,
    val username: String? = null,
    @Json(name = "created_at") val createdAt: String? = null,
)
