package best.vanish.music

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import best.vanish.music.domain.model.Track
import best.vanish.music.ui.ScreenState
import best.vanish.music.ui.components.Cover
import best.vanish.music.ui.navigation.Routes
import kotlinx.coroutines.Job

/** Replaces the whole back stack with [route], as signing in and out do. */
internal fun NavHostController.openAlone(route: String) = navigate(route) {
    popUpTo(graph.id) { inclusive = true }
    launchSingleTop = true
}

/** The {id} argument of the destination on top, read once when the screen opens. */
internal fun NavHostController.routeId(): Long = currentBackStackEntry?.arguments?.getLong("id") ?: 0L

/**
 * Reloads a screen's data when it opens. Only this fresh result counts: a session the server
 * refused leads to sign-in, another error shows in the snackbar when the screen has one.
 */
@Composable
internal fun ReloadOnOpen(
    key: Any,
    nav: NavHostController,
    snackbarHostState: SnackbarHostState? = null,
    reload: () -> Job,
    state: () -> ScreenState<*>,
) {
    LaunchedEffect(key) {
        reload().join()
        val result = state()
        if (result.unauthorized) nav.openAlone(Routes.Login)
        else result.error?.let { snackbarHostState?.showSnackbar(it) }
    }
}

@Composable
internal fun ScreenTitle(text: String) {
    Text(text, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 12.dp))
}

/** Loading, error or empty notice for a state without its data. */
@Composable
internal fun StateNotice(state: ScreenState<*>, empty: String) {
    when {
        state.loading -> Text("Loading…", color = MaterialTheme.colorScheme.onSurfaceVariant)
        state.error != null -> Text(state.error, color = MaterialTheme.colorScheme.error)
        else -> Text(empty, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}

@Composable
internal fun TrackRow(track: Track, onClick: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 6.dp),
    ) {
        Cover(track.coverUrl, modifier = Modifier.size(48.dp))
        Column {
            Text(track.title, fontWeight = FontWeight.Bold)
            Text(track.artist ?: track.username ?: "Unknown artist", color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

/** A track list whose rows open the track's details. */
@Composable
internal fun TrackList(state: ScreenState<List<Track>>, nav: NavHostController, empty: String = "No tracks") {
    val tracks = state.data.orEmpty()
    if (tracks.isEmpty()) StateNotice(state, empty)
    LazyColumn {
        items(tracks, key = { it.id }) { track -> TrackRow(track) { nav.navigate(Routes.track(track.id)) } }
    }
}
