package best.vanish.music.player

import android.media.MediaPlayer
import best.vanish.music.domain.model.Track
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Plays a queue of tracks from their audio_url on the platform MediaPlayer, moving on to the next
 * track when one ends and stopping after the last.
 */
class PlayerController {
    private val _state = MutableStateFlow(PlaybackState())
    val state: StateFlow<PlaybackState> = _state.asStateFlow()
    private var mediaPlayer: MediaPlayer? = null

    fun play(track: Track, queue: List<Track>) {
        val tracks = queue.ifEmpty { listOf(track) }
        start(tracks, tracks.indexOf(track).coerceAtLeast(0))
    }

    fun pause() {
        val player = mediaPlayer ?: return
        if (player.isPlaying) player.pause()
        _state.value = _state.value.copy(isPlaying = false)
    }

    fun resume() {
        // After the queue has ended the current track starts again from its beginning.
        val player = mediaPlayer ?: return _state.value.let { if (it.current != null) start(it.queue, it.index) }
        player.start()
        _state.value = _state.value.copy(isPlaying = true)
    }

    fun next() {
        val s = _state.value
        if (s.index + 1 < s.queue.size) start(s.queue, s.index + 1)
    }

    fun previous() {
        val s = _state.value
        if (s.index > 0) start(s.queue, s.index - 1)
    }

    private fun start(queue: List<Track>, index: Int) {
        release()
        _state.value = PlaybackState(queue, index, isPlaying = false)
        val player = MediaPlayer()
        mediaPlayer = player
        player.setOnPreparedListener {
            it.start()
            _state.value = _state.value.copy(isPlaying = true)
        }
        player.setOnCompletionListener {
            // At the end of the queue playback stops on the last track.
            if (index + 1 < queue.size) start(queue, index + 1) else stop()
        }
        player.setOnErrorListener { _, _, _ ->
            stop()
            true
        }
        try {
            player.setDataSource(queue[index].audioUrl)
            player.prepareAsync()
        } catch (e: Exception) {
            stop()
        }
    }

    private fun stop() {
        release()
        _state.value = _state.value.copy(isPlaying = false)
    }

    private fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }
}
