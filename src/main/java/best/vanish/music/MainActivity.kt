package best.vanish.music

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import best.vanish.music.ui.MusicViewModel
import best.vanish.music.ui.PlaylistsViewModel
import best.vanish.music.ui.SessionViewModel
import best.vanish.music.ui.UpdateViewModel
import best.vanish.music.ui.VanishViewModelFactory
import best.vanish.music.ui.navigation.Routes
import best.vanish.music.ui.theme.VanishMusicTheme
import kotlinx.coroutines.launch

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val factory = VanishViewModelFactory((application as VanishApp).container)
        val installer = UpdateInstaller(applicationContext)
        setContent {
            VanishMusicTheme { VanishAppScaffold(factory, installer) }
        }
    }
}

private class TopLevel(val route: String, val label: String, val icon: ImageVector)

private val topLevel = listOf(
    TopLevel(Routes.Home, "Home", Icons.Filled.Home),
    TopLevel(Routes.Search, "Search", Icons.Filled.Search),
    TopLevel(Routes.Genres, "Genres", Icons.Filled.Menu),
    TopLevel(Routes.Liked, "Liked", Icons.Filled.Favorite),
    TopLevel(Routes.Playlists, "Playlists", Icons.AutoMirrored.Filled.List),
    TopLevel(Routes.Player, "Player", Icons.Filled.PlayArrow),
    TopLevel(Routes.Profile, "Profile", Icons.Filled.Person),
)

@Composable
private fun VanishAppScaffold(factory: VanishViewModelFactory, installer: UpdateInstaller) {
    val session: SessionViewModel = viewModel(factory = factory)
    val music: MusicViewModel = viewModel(factory = factory)
    val playlists: PlaylistsViewModel = viewModel(factory = factory)
    val updates: UpdateViewModel = viewModel(factory = factory)
    val nav = rememberNavController()
    val snackbarHostState = remember { SnackbarHostState() }
    val playbackState = music.playback.collectAsState()
    val content = remember(nav, session, music, playlists, playbackState) {
        VanishAppNavHostContent(nav, session, music, playlists, playbackState, snackbarHostState)
    }
    val entry by nav.currentBackStackEntryAsState()
    val route = entry?.destination?.route
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = { if (route != null && route != Routes.Splash && route != Routes.Login) TopLevelBar(nav, route) },
        content = { padding -> content(padding) },
    )
    UpdateOffer(updates, installer, snackbarHostState)
}

@Composable
private fun TopLevelBar(nav: NavHostController, route: String) {
    NavigationBar {
        topLevel.forEach { item ->
            NavigationBarItem(
                selected = item.route == route,
                onClick = {
                    nav.navigate(item.route) {
                        popUpTo(Routes.Home)
                        launchSingleTop = true
                    }
                },
                icon = { Icon(item.icon, contentDescription = null) },
                label = { Text(item.label) },
            )
        }
    }
}

/**
 * Offers a newer version than this build's. A required update can't be put off; accepting starts
 * the download, whose progress and message show here.
 */
@Composable
private fun UpdateOffer(updates: UpdateViewModel, installer: UpdateInstaller, snackbarHostState: SnackbarHostState) {
    val check by updates.state.collectAsState()
    val download by installer.state.collectAsState()
    var postponed by rememberSaveable { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    val update = check.data?.takeIf { it.latestVersionCode > BuildConfig.VERSION_CODE } ?: return
    if (postponed) return
    AlertDialog(
        onDismissRequest = { if (!update.updateRequired) postponed = true },
        title = { Text("Update ${update.latestVersionName} available") },
        text = {
            Column {
                update.releaseNotes?.let { Text(it) }
                download.message?.let { Text(it) }
                if (download.totalBytes > 0) {
                    LinearProgressIndicator(
                        progress = { download.downloadedBytes.toFloat() / download.totalBytes },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = { scope.launch { snackbarHostState.showSnackbar(installer.downloadAndInstall(update)) } },
                enabled = !download.isActive,
                colors = vanishButtonColors(),
            ) { Text("Update") }
        },
        dismissButton = if (update.updateRequired) null else {
            { TextButton(onClick = { postponed = true }, colors = vanishTextButtonColors()) { Text("Later") } }
        },
    )
}
