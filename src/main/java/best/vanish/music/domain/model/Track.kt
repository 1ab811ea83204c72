package best.vanish.music.domain.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// 单条曲目。可空字段给出默认值, 缺省时按默认值填充。
@JsonClass(generateAdapter = true)
data class Track(
    val id: Long,
    val title: String,
    val artist: String? = null,
    val album: String? = null,
    val genre: String? = null,
    val description: String? = null,
    @Json(name = "audio_url") val audioUrl: String,
    @Json(name = "cover_url") val coverUrl: String? = null,
    @Json(name = "page_url") val pageUrl: String? = null,
    @Json(name = "play_count") val playCount: Long = 0,
    @Json(name = "like_count") val likeCount: Long = 0,
    @Json(name = "comment_count") val commentCount: Long = 0,
    // 上传者用户名, 可空。
    val username: String? = null,
    // 是否已点赞, 默认 false。
    @Json(name = "is_liked") val isLiked: Boolean = false,
)
