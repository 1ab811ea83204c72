package best.vanish.music.data.remote

import com.squareup.moshi.JsonClass

/** Sign-in request body: `{ "username": "...", "password": "..." }`. */
@JsonClass(generateAdapter = true)
data class LoginRequest(
    val username: String,
    val password: String,
)
