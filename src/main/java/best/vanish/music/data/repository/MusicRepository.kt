/*
 * Exposes track lists, genres, track details, comments and likes by calling VanishApi and
 * returning each outcome as a ResultState. Each call runs inside safeCall, and requireBody or
 * requireOk take the response apart. All the track-list queries go through the private tracks
 * helper, each setting one filter.
 */
package best.vanish.music.data.repository

import best.vanish.music.core.ResultState
import best.vanish.music.data.remote.CommentRequest
import best.vanish.music.data.remote.VanishApi
import best.vanish.music.domain.model.Comment
import best.vanish.music.domain.model.Track

class MusicRepository(private val api: VanishApi) {
    suspend fun recentTracks(): ResultState<List<Track>> = tracks(sort = "recent")
    /**
     * A blank or whitespace-only query is sent as null, so no search term reaches the API.
     */
    suspend fun search(query: String): ResultState<List<Track>> = tracks(query = query.ifBlank { null })
    suspend fun byGenre(genre: String): ResultState<List<Track>> = tracks(genre = genre)
    suspend fun popularTracks(): ResultState<List<Track>> = tracks(sort = "popular")
    suspend fun likedTracks(): ResultState<List<Track>> = safeCall {
        // The likes list is used only when tracks comes back empty.
        requireBody(api.favorites()).let { response -> response.tracks.ifEmpty { response.likes } }
    }

    suspend fun genres(): ResultState<List<String>> = safeCall { requireBody(api.genres()).genres }

    /**
     * Prefers the single track, then the first listed track, and otherwise throws an ApiException
     * with code 404 inside safeCall.
     */
    suspend fun details(trackId: Long): ResultState<Track> = safeCall {
        val response = requireBody(api.trackDetails(trackId))
        response.track
            ?: response.tracks.firstOrNull()
            ?: throw ApiException("Track not found", 404)
    }

    suspend fun comments(trackId: Long): ResultState<List<Comment>> = safeCall {
        requireBody(api.comments(trackId)).comments
    }

    suspend fun addComment(trackId: Long, body: String): ResultState<Comment?> = safeCall {
        requireBody(api.addComment(trackId, CommentRequest(body))).comment
    }

    suspend fun deleteComment(commentId: Long): ResultState<Unit> = safeCall {
        requireOk(api.deleteComment(commentId))
    }

    // When the server omits the new state, assume the like was flipped.
    suspend fun toggleLike(track: Track): ResultState<Boolean> = safeCall { api.run {
        // The current state picks the call: a liked track calls unlike, and a null isLiked in that
        // reply then yields false.
        if (track.isLiked) requireBody(unlike(track.id))
        else requireBody(like(track.id))
    }.isLiked ?: !track.isLiked }

    /**
     * Each filter defaults to null, so callers pass only the filter they need.
     */
    private suspend fun tracks(
        query: String? = null,
        genre: String? = null,
        sort: String? = null,
    ): ResultState<List<Track>> = safeCall {
        requireBody(api.tracks(query = query, genre = genre, sort = sort)).tracks
    }
}
