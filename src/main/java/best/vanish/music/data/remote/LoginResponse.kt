package best.vanish.music.data.remote

import best.vanish.music.domain.model.User
import com.squareup.moshi.JsonClass

/**
 * A successful sign-in carries token and user; a refused one carries error.
 */
@JsonClass(generateAdapter = true)
data class LoginResponse(
    val ok: Boolean,
    val token: String? = null,
    val user: User? = null,
    val error: String? = null,
)
