/*
 * Renders a track's detail screen. TrackContent takes the id from the route, collects details,
 * comments, account and playlist state from three view models, and starts loading them when the
 * screen opens. The track is shown only once the loaded details carry that same id.
 * TrackDetailsItemContent draws the track itself, with play and add-to-playlist actions. Playlist
 * messages appear as snackbars and are then cleared.
 */
package best.vanish.music

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import best.vanish.music.domain.model.Playlist
import best.vanish.music.domain.model.Track
import best.vanish.music.ui.MusicViewModel
import best.vanish.music.ui.PlaylistsViewModel
import best.vanish.music.ui.ScreenState
import best.vanish.music.ui.SessionViewModel
import best.vanish.music.ui.components.Cover
import best.vanish.music.ui.components.LikeButton

/**
 * Has a LazyItemScope receiver, so it is called as the body of one item in TrackContent's
 * LazyColumn.
 */
@Composable
private fun LazyItemScope.TrackDetailsItemContent(
    track: Track,
    music: MusicViewModel,
    nav: NavHostController,
    myPlaylists: State<ScreenState<List<Playlist>>>,
    playlistsVm: PlaylistsViewModel
) {
    Cover(track.coverUrl, modifier = Modifier.fillMaxWidth().height(360.dp))
    Spacer(Modifier.height(16.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                track.title,
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold
            )
            // Shows the artist first, then the uploader's username, then the literal text if both
            // are null.
            Text(
                track.artist ?: track.username ?: "Unknown artist",
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        LikeButton(track) { music.toggleLike(track) }
    }
    // orEmpty then ifBlank means null, empty and whitespace-only descriptions all show the
    // placeholder.
    Text(
        track.description.orEmpty().ifBlank { "No description" },
        color = MaterialTheme.colorScheme.onSurfaceVariant
    )
    Button(
        onClick = { playTrackAndOpenPlayer(music, track, nav) },
        colors = vanishButtonColors()
    ) { Text("Play") }
    // While playlists are loading or have failed, data is null, so the list is empty and the whole
    // section is skipped.
    val playlists = myPlaylists.value.data.orEmpty()
    if (playlists.isNotEmpty()) {
        Spacer(Modifier.height(12.dp))
        Text("Add to playlist", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(8.dp))
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            playlists.forEach { p ->
                TextButton(
                    onClick = { addTrackToPlaylist(playlistsVm, p, track) },
                    modifier = Modifier.fillMaxWidth(),
                    colors = vanishTextButtonColors()
                ) {
                    TrackDetailsPlaylistContent(p)
                }
            }
        }
    }
}

private fun playTrackAndOpenPlayer(music: MusicViewModel, track: Track, nav: NavHostController) {
    // The queue passed to play holds only this track.
    music.play(track, listOf(track))
    // launchSingleTop keeps a second player destination off the stack when the player is already
    // on top.
    nav.navigate("player") { launchSingleTop = true }
}

private fun addTrackToPlaylist(
    playlistsVm: PlaylistsViewModel,
    playlist: Playlist,
    track: Track
) {
    // Only the two ids are passed; this screen never awaits a result from the call.
    playlistsVm.addTrack(playlist.id, track.id)
}

/**
 * A track's details, the way to add it to a playlist, and its comments newest first; the signed-in
 * user may delete their own.
 */
@Composable
internal fun TrackContent(
    music: MusicViewModel,
    playlists: PlaylistsViewModel,
    session: SessionViewModel,
    nav: NavHostController,
    snackbarHostState: SnackbarHostState,
) {
    // remember reads the route id once and keeps it across recompositions.
    val id = remember { nav.routeId() }
    val details by music.details.collectAsState()
    val comments by music.comments.collectAsState()
    val account by session.account.collectAsState()
    val message by playlists.message.collectAsState()
    val myPlaylists = playlists.playlists.collectAsState()
    var draft by rememberSaveable { mutableStateOf("") }
    ReloadOnOpen(id, nav, snackbarHostState, reload = { music.details(id) }, state = { music.details.value })
    // Keyed on id, so this runs on first composition and again whenever the id changes. The
    // account is loaded only if none is held yet.
    LaunchedEffect(id) {
        playlists.refresh()
        if (session.account.value.data == null) session.loadAccount()
    }
    LaunchedEffect(message) {
        // A null message ends the effect, so nothing is shown.
        val text = message ?: return@LaunchedEffect
        snackbarHostState.showSnackbar(text)
        // showSnackbar suspends until the snackbar is dismissed or times out, so the message is
        // cleared only after it was displayed.
        playlists.clearMessage()
    }
    // If the details still hold a different track, for example the previously opened one, track
    // becomes null. The notice then shows instead of the wrong data.
    val track = details.data?.takeIf { it.id == id }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp)) {
        if (track == null) {
            item { StateNotice(details, "Track not found") }
            // Returning here stops adding items, so the comment box and the comments are not
            // listed without a track.
            return@LazyColumn
        }
        item { TrackDetailsItemContent(track, music, nav, myPlaylists, playlists) }
        item {
            Spacer(Modifier.height(16.dp))
            Text("Comments", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(draft, { draft = it }, label = { Text("Add a comment") }, modifier = Modifier.fillMaxWidth())
            Button(
                onClick = {
                    music.addComment(id, draft)
                    if (draft.isNotBlank()) draft = ""
                },
                colors = vanishButtonColors(),
            ) { Text("Send") }
        }
        // Comments are keyed by id, and LazyColumn requires keys to be unique within the list.
        items(comments.data.orEmpty(), key = { it.id }) { comment ->
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                Column(Modifier.weight(1f)) {
                    Text(comment.username ?: "Unknown", fontWeight = FontWeight.Bold)
                    Text(comment.body)
                }
                // The null check keeps a comment with no username from matching while no account
                // is loaded, when both sides would be null.
                if (comment.username != null && comment.username == account.data?.username) {
                    TextButton(onClick = { music.deleteComment(id, comment.id) }, colors = vanishTextButtonColors()) { Text("Delete") }
                }
            }
        }
    }
}
