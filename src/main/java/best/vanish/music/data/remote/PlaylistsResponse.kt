/*
 * Server reply carrying ok, a playlist list that defaults to empty, one optional playlist and an
 * optional error text.
 */
package best.vanish.music.data.remote

import best.vanish.music.domain.model.Playlist
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PlaylistsResponse(
    val ok: Boolean,
    val playlists: List<Playlist> = emptyList(),
    val playlist: Playlist? = null,
    val error: String? = null,
)
