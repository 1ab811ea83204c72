package best.vanish.music

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import best.vanish.music.ui.MusicViewModel

@Composable
internal fun HomeContent(music: MusicViewModel, nav: NavHostController, snackbarHostState: SnackbarHostState) {
    val home by music.home.collectAsState()
    ReloadOnOpen(Unit, nav, snackbarHostState, reload = { music.refreshHome() }, state = { music.home.value })
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        ScreenTitle("Recent tracks")
        TrackList(home, nav)
    }
}

/** Results follow the typed query after a pause; a blank query clears them. */
@Composable
internal fun SearchContent(music: MusicViewModel, nav: NavHostController) {
    val query by music.query.collectAsState()
    val results by music.search.collectAsState()
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        OutlinedTextField(
            query, music::setQuery, label = { Text("Search tracks or artists") }, singleLine = true,
            modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
        )
        TrackList(results, nav, empty = if (query.isBlank()) "Type to search" else "Nothing found")
    }
}

@Composable
internal fun GenresScreen(music: MusicViewModel, nav: NavHostController) {
    val genres by music.genres.collectAsState()
    val tracks by music.search.collectAsState()
    var selected by rememberSaveable { mutableStateOf<String?>(null) }
    ReloadOnOpen(Unit, nav, reload = { music.refreshGenres() }, state = { music.genres.value })
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        ScreenTitle("Browse by genre")
        val names = genres.data.orEmpty()
        if (names.isEmpty()) StateNotice(genres, "No genres")
        LazyRow(modifier = Modifier.padding(bottom = 12.dp)) {
            items(names) { genre ->
                FilterChip(
                    selected = genre == selected,
                    onClick = {
                        selected = genre
                        music.byGenre(genre)
                    },
                    label = { Text(genre) },
                    modifier = Modifier.padding(end = 8.dp),
                )
            }
        }
        if (selected != null) TrackList(tracks, nav)
    }
}

@Composable
internal fun LikedScreen(music: MusicViewModel, nav: NavHostController, snackbarHostState: SnackbarHostState) {
    val liked by music.liked.collectAsState()
    ReloadOnOpen(Unit, nav, snackbarHostState, reload = { music.refreshLiked() }, state = { music.liked.value })
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        ScreenTitle("Liked tracks")
        TrackList(liked, nav, empty = "No liked tracks yet")
    }
}
