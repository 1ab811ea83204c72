/*
 * Holds a success flag and an optional error message from a JSON response.
 */
package best.vanish.music.data.remote

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BasicResponse(
    val ok: Boolean,
    val error: String? = null
)
