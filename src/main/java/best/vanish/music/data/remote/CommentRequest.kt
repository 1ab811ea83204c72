package best.vanish.music.data.remote

import com.squareup.moshi.JsonClass

/** Comment request body: `{ "body": "..." }`. */
@JsonClass(generateAdapter = true)
data class CommentRequest(
    val body: String,
)
