/*
 * Turns playlist calls on VanishApi into ResultState values: each one runs in safeCall, where
 * requireBody or requireOk throw ApiException on a failed or empty response and safeCall reports
 * it as an Error. No state is kept beyond the api.
 */
package best.vanish.music.data.repository

import best.vanish.music.core.ResultState
import best.vanish.music.data.remote.PlaylistRequest
import best.vanish.music.data.remote.VanishApi
import best.vanish.music.domain.model.Playlist

class PlaylistRepository(
    private val api: VanishApi
) {

    suspend fun playlists(): ResultState<List<Playlist>> = safeCall {
        requireBody(api.playlists()).playlists
    }

    suspend fun myPlaylists(): ResultState<List<Playlist>> = safeCall {
        requireBody(api.playlists(1)).playlists
    }

    suspend fun createPlaylist(
        name: String,
        description: String?,
        isPublic: Boolean
    ): ResultState<Playlist?> = safeCall {
        requireBody(
            api.createPlaylist(
                PlaylistRequest(
                    name,
                    description?.takeIf { it.isNotBlank() },
                    isPublic
                )
            )
        ).playlist
    }

    suspend fun details(id: Long): ResultState<Playlist> = safeCall {
        // Unlike createPlaylist, a successful body with no playlist becomes an Error with code 404
        // instead of a null value.
        requireBody(api.playlist(id)).playlist ?: throw ApiException("Playlist not found", 404)
    }

    suspend fun addTrack(playlistId: Long, trackId: Long): ResultState<Unit> = safeCall {
        requireOk(api.addTrackToPlaylist(playlistId, trackId))
    }

    suspend fun removeTrack(playlistId: Long, trackId: Long): ResultState<Unit> = safeCall {
        requireOk(api.removeTrackFromPlaylist(playlistId, trackId))
    }
}
