/*
 * Declares the server's HTTP endpoints for Retrofit as suspend functions. Each returns a Response
 * wrapper, so callers check the status code and body themselves. Paths are relative to the base
 * URL of the Retrofit instance, and path parameters fill the braces by name. The track list and
 * track detail endpoints share TracksResponse, and so does the likes endpoint. Playlist, comment,
 * genre and account calls each use their own reply type.
 */
package best.vanish.music.data.remote

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** Retrofit definition of the server's REST API. */
interface VanishApi {
    /**
     * platform defaults to android, so callers usually pass only the version code and version
     * name.
     */
    @GET("api/v1/app/update")
    suspend fun appUpdate(
        @Query("platform") platform: String = "android",
        @Query("version_code") versionCode: Int,
        @Query("version_name") versionName: String,
    ): Response<AppUpdateResponse>

    /**
     * Retrofit leaves null query parameters out of the URL, so the search, genre, sort and paging
     * values can each be omitted.
     */
    @GET("api/v1/tracks")
    suspend fun tracks(
        @Query("q") query: String? = null,
        @Query("genre") genre: String? = null,
        @Query("sort") sort: String? = null,
        @Query("limit") limit: Int? = null,
        @Query("offset") offset: Int? = null,
    ): Response<TracksResponse>

    @GET("api/v1/tracks/{track_id}")
    suspend fun trackDetails(@Path("track_id") trackId: Long): Response<TracksResponse>

    @GET("api/v1/likes")
    suspend fun favorites(): Response<TracksResponse>

    /**
     * like, unlike and likeStatus share one path and differ only by HTTP method.
     */
    @POST("api/v1/tracks/{track_id}/like")
    suspend fun like(@Path("track_id") trackId: Long): Response<LikeResponse>

    @DELETE("api/v1/tracks/{track_id}/like")
    suspend fun unlike(@Path("track_id") trackId: Long): Response<LikeResponse>

    @GET("api/v1/tracks/{track_id}/like")
    suspend fun likeStatus(@Path("track_id") trackId: Long): Response<LikeResponse>

    /**
     * mine is added to the query only when it is non-null.
     */
    @GET("api/v1/playlists")
    suspend fun playlists(@Query("mine") mine: Int? = null): Response<PlaylistsResponse>

    @POST("api/v1/playlists")
    suspend fun createPlaylist(@Body request: PlaylistRequest): Response<PlaylistsResponse>

    @GET("api/v1/playlists/{playlist_id}")
    suspend fun playlist(@Path("playlist_id") playlistId: Long): Response<PlaylistsResponse>

    /**
     * Both ids travel in the path, and the request has no body.
     */
    @POST("api/v1/playlists/{playlist_id}/tracks/{track_id}")
    suspend fun addTrackToPlaylist(
        @Path("playlist_id") playlistId: Long,
        @Path("track_id") trackId: Long,
    ): Response<BasicResponse>

    @DELETE("api/v1/playlists/{playlist_id}/tracks/{track_id}")
    suspend fun removeTrackFromPlaylist(
        @Path("playlist_id") playlistId: Long,
        @Path("track_id") trackId: Long,
    ): Response<BasicResponse>

    @GET("api/v1/tracks/{track_id}/comments")
    suspend fun comments(@Path("track_id") trackId: Long): Response<CommentsResponse>

    /**
     * The track id goes in the path, and the comment content goes in the body.
     */
    @POST("api/v1/tracks/{track_id}/comments")
    suspend fun addComment(
        @Path("track_id") trackId: Long,
        @Body request: CommentRequest,
    ): Response<CommentsResponse>

    @DELETE("api/v1/comments/{comment_id}")
    suspend fun deleteComment(@Path("comment_id") commentId: Long): Response<BasicResponse>

    @GET("api/v1/genres")
    suspend fun genres(): Response<GenresResponse>

    /**
     * The login request body is serialized by the converter configured on the Retrofit instance.
     */
    @POST("api/v1/auth/login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    @GET("api/v1/account")
    suspend fun account(): Response<AccountResponse>
}
