package best.vanish.music.data.remote

import best.vanish.music.domain.model.User
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AccountResponse(
    val ok: Boolean,
    val user: User? = null,
    val error: String? = null,
)
