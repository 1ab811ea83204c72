package best.vanish.music

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import best.vanish.music.player.PlaybackState
import best.vanish.music.ui.MusicViewModel
import best.vanish.music.ui.components.Cover

@Composable
internal fun PlayerScreen(playback: PlaybackState, music: MusicViewModel, nav: NavHostController) {
    val player = music.player
    Column(
        Modifier.fillMaxSize().padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        ScreenTitle("Now playing")
        val track = playback.current
        if (track == null) {
            Text("Nothing is playing", color = MaterialTheme.colorScheme.onSurfaceVariant)
            return@Column
        }
        Cover(track.coverUrl, modifier = Modifier.fillMaxWidth().height(280.dp))
        Text(track.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(track.artist ?: track.username ?: "Unknown artist", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Text("${playback.index + 1} / ${playback.queue.size}", color = MaterialTheme.colorScheme.onSurfaceVariant)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            TextButton(onClick = player::previous, enabled = playback.index > 0, colors = vanishTextButtonColors()) { Text("Previous") }
            Button(onClick = if (playback.isPlaying) player::pause else player::resume, colors = vanishButtonColors()) {
                Text(if (playback.isPlaying) "Pause" else "Play")
            }
            TextButton(onClick = player::next, enabled = playback.index + 1 < playback.queue.size, colors = vanishTextButtonColors()) { Text("Next") }
        }
    }
}
