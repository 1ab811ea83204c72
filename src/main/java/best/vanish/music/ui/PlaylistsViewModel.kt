/*
 * Holds the playlists screen's state: the user's playlist list, one opened playlist's details, and
 * a one-shot message, each exposed read-only as a StateFlow. Reads pass through load into the list
 * or details state. Writes call the repository, then either set a message and reload the affected
 * state, or copy the error and unauthorized flag into that state.
 */
package best.vanish.music.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import best.vanish.music.core.ResultState
import best.vanish.music.data.repository.PlaylistRepository
import best.vanish.music.domain.model.Playlist
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PlaylistsViewModel(
    private val repository: PlaylistRepository,
) : ViewModel() {
    /**
     * Starts as loading because init calls refresh at once, so the screen can show progress before
     * the first result arrives.
     */
    private val _playlists = MutableStateFlow(ScreenState<List<Playlist>>(loading = true))
    val playlists: StateFlow<ScreenState<List<Playlist>>> = _playlists.asStateFlow()

    private val _details = MutableStateFlow(ScreenState<Playlist>())
    val details: StateFlow<ScreenState<Playlist>> = _details.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    init {
        refresh()
    }

    fun refresh() = viewModelScope.launch {
        _playlists.value = load { repository.myPlaylists() }
    }

    fun details(id: Long) = viewModelScope.launch {
        _details.value = load { repository.details(id) }
    }

    fun createPlaylist(name: String, description: String, isPublic: Boolean) = viewModelScope.launch {
        // A blank name is dropped with no message. Otherwise the name and description are trimmed
        // before sending.
        if (name.isBlank()) return@launch
        when (val result = repository.createPlaylist(name.trim(), description.trim(), isPublic)) {
            is ResultState.Success -> {
                _message.value = "Playlist created"
                refresh()
            }
            is ResultState.Error -> {
                _message.value = result.message
                // copy keeps the current data, so the playlists already shown stay visible beside
                // the error.
                _playlists.value = _playlists.value.copy(error = result.message, unauthorized = result.unauthorized)
            }
            ResultState.Loading -> Unit
        }
    }

    fun addTrack(playlistId: Long, trackId: Long) = viewModelScope.launch {
        when (val result = repository.addTrack(playlistId, trackId)) {
            is ResultState.Success -> {
                _message.value = "Track added to playlist"
                // Each call launches its own coroutine, so the list and the details reload with no
                // fixed order of completion.
                refresh()
                details(playlistId)
            }
            is ResultState.Error -> {
                _message.value = result.message
                _details.value = _details.value.copy(error = result.message, unauthorized = result.unauthorized)
            }
            ResultState.Loading -> Unit
        }
    }

    fun removeTrack(playlistId: Long, trackId: Long) = viewModelScope.launch {
        when (val result = repository.removeTrack(playlistId, trackId)) {
            is ResultState.Success -> {
                _message.value = "Track removed from playlist"
                details(playlistId)
            }
            is ResultState.Error -> {
                _message.value = result.message
                _details.value = _details.value.copy(error = result.message, unauthorized = result.unauthorized)
            }
            ResultState.Loading -> Unit
        }
    }

    /**
     * Resetting to null lets a later identical message count as a new value, since StateFlow skips
     * equal assignments.
     */
    fun clearMessage() {
        _message.value = null
    }
}
