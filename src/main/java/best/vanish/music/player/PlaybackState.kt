package best.vanish.music.player

import best.vanish.music.domain.model.Track

/** The queue being played, the position in it, and whether audio is playing. */
data class PlaybackState(
    val queue: List<Track> = emptyList(),
    val index: Int = -1,
    val isPlaying: Boolean = false,
) {
    val current: Track?
        get() = queue.getOrNull(index)
}
