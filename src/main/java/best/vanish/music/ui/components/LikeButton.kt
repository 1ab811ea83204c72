/*
 * Draws a heart icon button whose icon, tint and spoken description all follow the track's isLiked
 * flag, and passes taps to the caller.
 */
package best.vanish.music.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import best.vanish.music.domain.model.Track

/** A filled heart for a liked track, an outline otherwise; the description names the action. */
@Composable
fun LikeButton(track: Track, onClick: () -> Unit) {
    // The icon changes only when a track with a new isLiked value is passed in; a tap just calls
    // onClick.
    IconButton(onClick = onClick) {
        Icon(
            if (track.isLiked) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
            contentDescription = if (track.isLiked) "Unlike" else "Like",
            tint = if (track.isLiked) MaterialTheme.colorScheme.secondary else MaterialTheme.colorScheme.primary,
        )
    }
}
