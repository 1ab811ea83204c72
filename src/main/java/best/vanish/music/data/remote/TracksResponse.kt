/*
 * Models the server's reply about tracks: an ok flag plus lists, a single track or an error, each
 * defaulting when absent.
 */
package best.vanish.music.data.remote

import best.vanish.music.domain.model.Track

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TracksResponse(
    val ok: Boolean,
    val tracks: List<Track> = emptyList(),
    val likes: List<Track> = emptyList(),
    val track: Track? = null,
    val error: String? = null,
)
