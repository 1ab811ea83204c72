/*
 * Builds the app's Compose navigation graph and shows it in a NavHost that starts at the splash
 * route. The class holds the nav controller, the three view models, the playback state and the
 * snackbar host state, and gives each screen only the pieces it uses. Calling an instance with the
 * scaffold's padding remembers the graph builder and passes it to NavHost. Screens move between
 * routes through the shared nav controller. The login, home, liked, playlists and track screens
 * share the one snackbar host state.
 */
package best.vanish.music

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import best.vanish.music.player.PlaybackState
import best.vanish.music.ui.MusicViewModel
import best.vanish.music.ui.PlaylistsViewModel
import best.vanish.music.ui.SessionViewModel

/** Scaffold content that hosts the app navigation graph. */
internal class VanishAppNavHostContent(
    private val nav: NavHostController,
    private val session: SessionViewModel,
    private val music: MusicViewModel,
    private val playlists: PlaylistsViewModel,
    private val playbackState: State<PlaybackState>,
    private val snackbarHostState: SnackbarHostState,
) {
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The builder lambda is remembered against session, nav, music, playlists and
        // playbackState. The same lambda goes to NavHost on each recomposition until one of those
        // keys changes.
        val graph: NavGraphBuilder.() -> Unit = remember(session, nav, music, playlists, playbackState) {
            {
                // Splash is the start destination, so it is the first screen composed, and it gets
                // only the session and the nav controller.
                composable("splash") {
                    SplashContent(
                        session = session,
                        nav = nav,
                    )
                }
                composable("login") {
                    LoginContent(
                        session = session,
                        nav = nav,
                        snackbarHostState = snackbarHostState,
                    )
                }
                composable("home") {
                    HomeContent(
                        music = music,
                        nav = nav,
                        snackbarHostState = snackbarHostState,
                    )
                }
                composable("search") {
                    SearchContent(
                        music = music,
                        nav = nav,
                    )
                }
                composable("genres") {
                    GenresScreen(music = music, nav = nav)
                }
                composable("liked") {
                    LikedScreen(
                        music = music,
                        nav = nav,
                        snackbarHostState = snackbarHostState,
                    )
                }
                composable("playlists") {
                    PlaylistsScreen(
                        playlists = playlists,
                        nav = nav,
                        snackbarHostState = snackbarHostState,
                    )
                }
                composable("profile") {
                    ProfileScreen(
                        session = session,
                        nav = nav,
                    )
                }
                // playbackState.value is read inside this destination's content, not in invoke.
                // Playback changes therefore invalidate the player screen's scope, not the code
                // that builds the host.
                composable("player") {
                    PlayerScreen(
                        playback = playbackState.value,
                        music = music,
                        nav = nav,
                    )
                }
                // The id segment is typed as Long, so a route such as "track/42" matches and
                // stores id as 42L in the back stack entry. TrackContent receives no id parameter
                // here.
                composable(
                    "track/{id}",
                    arguments = listOf(
                        navArgument("id") { type = NavType.LongType },
                    ),
                ) {
                    TrackContent(
                        music = music,
                        playlists = playlists,
                        session = session,
                        nav = nav,
                        snackbarHostState = snackbarHostState,
                    )
                }
                // Uses the same Long id pattern as the track route, so "playlist/7" yields id 7L
                // for this entry.
                composable(
                    "playlist/{id}",
                    arguments = listOf(
                        navArgument("id") { type = NavType.LongType },
                    ),
                ) {
                    PlaylistContent(
                        playlists = playlists,
                        music = music,
                        nav = nav,
                    )
                }
            }
        }

        // The scaffold padding goes on the NavHost modifier, so every destination is laid out
        // inside the insets the scaffold reports.
        NavHost(
            navController = nav,
            startDestination = "splash",
            modifier = Modifier.padding(padding),
            builder = graph,
        )
    }
}
