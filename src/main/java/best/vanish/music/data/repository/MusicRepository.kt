package best.vanish.music.data.repository

import best.vanish.music.core.ResultState
import best.vanish.music.data.remote.CommentRequest
import best.vanish.music.data.remote.VanishApi
import best.vanish.music.domain.model.Comment
import best.vanish.music.domain.model.Track

class MusicRepository(private val api: VanishApi) {
    suspend fun recentTracks(): ResultState<List<Track>> = tracks(sort = "recent")
    /**
     * A blank or whitespace-only query becomes null, so it is sent the same as no query at all.
     */
    suspend fun search(query: String): ResultState<List<Track>> = tracks(query = query.ifBlank { null })
    suspend fun byGenre(genre: String): ResultState<List<Track>> = tracks(genre = genre)
    suspend fun popularTracks(): ResultState<List<Track>> = tracks(sort = "popular")
    suspend fun likedTracks(): ResultState<List<Track>> = safeCall {
        // Falls back to "likes" only when "tracks" is empty, so the result is empty only if both
        // lists are.
        api.favorites().requireBody().let { response -> response.tracks.ifEmpty { response.likes } }
    }

    suspend fun genres(): ResultState<List<String>> = safeCall { api.genres().requireBody().genres }

    suspend fun details(trackId: Long): ResultState<Track> = safeCall {
        val response = api.trackDetails(trackId).requireBody()
        // A single "track" wins, then the first of "tracks"; with neither, a 404 ApiException is
        // thrown inside safeCall.
        response.track
            ?: response.tracks.firstOrNull()
            ?: throw ApiException("Track not found", 404)
    }

    suspend fun comments(trackId: Long): ResultState<List<Comment>> = safeCall {
        api.comments(trackId).requireBody().comments
    }

    suspend fun addComment(trackId: Long, body: String): ResultState<Comment> = safeCall {
        api.addComment(trackId, CommentRequest(body)).requireBody().comment
    }

    suspend fun deleteComment(commentId: Long): ResultState<Unit> = safeCall {
        api.deleteComment(commentId).requireOk()
    }

    // When the server omits the new state, assume the like was flipped.
    suspend fun toggleLike(track: Track): ResultState<Boolean> = safeCall { api.run {
        // The track's current state picks the call: a liked track is unliked, any other is liked.
        if (track.isLiked) unlike(track.id).requireBody()
        else like(track.id).requireBody()
    }.isLiked ?: !track.isLiked }

    private suspend fun tracks(
        query: String? = null,
        genre: String? = null,
        sort: String? = null,
    ): ResultState<List<Track>> = safeCall {
        api.tracks(query = query, genre = genre, sort = sort).requireBody().tracks
    }
}
