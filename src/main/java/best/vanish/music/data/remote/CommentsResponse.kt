/*
 * Response envelope carrying comments; absent comments, comment or error fields take their
 * declared defaults.
 */
package best.vanish.music.data.remote

import best.vanish.music.domain.model.Comment
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CommentsResponse(
    val ok: Boolean,
    val comments: List<Comment> = emptyList(),
    val comment: Comment? = null,
    val error: String? = null,
)
