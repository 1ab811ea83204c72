/*
 * Defines navigation route strings; two patterns carry an {id} placeholder that the helper
 * functions below fill with a concrete id.
 */
package best.vanish.music.ui.navigation

object Routes {
    const val Splash = "splash"
    const val Login = "login"
    const val Profile = "profile"
    const val Home = "home"
    const val Search = "search"
    const val Liked = "liked"
    const val Genres = "genres"
    /**
     * The {id} segment is filled by track(id), so track(42) gives "track/42".
     */
    const val Track = "track/{id}"
    const val Playlists = "playlists"
    const val Playlist = "playlist/{id}"
    const val Player = "player"

    fun track(id: Long) = "track/$id"
    fun playlist(id: Long) = "playlist/$id"
}
