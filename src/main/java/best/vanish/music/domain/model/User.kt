package best.vanish.music.domain.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// 用户信息。
// JSON key 是 snake_case (avatar_url / profile_url), 这里手动 @Json(name=...) 映射到 Kotlin idiomatic camelCase。
@JsonClass(generateAdapter = true)
data class User(
    val id: Long,
    val username: String,
    @Json(name = "avatar_url") val avatarUrl: String? = null,
    val bio: String? = null,
    @Json(name = "profile_url") val profileUrl: String? = null,
)
