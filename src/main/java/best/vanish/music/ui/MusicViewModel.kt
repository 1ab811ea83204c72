/*
 * Holds the UI state for the music screens as read-only StateFlows, each backed by a private
 * mutable flow. Each flow is filled by a coroutine in viewModelScope that wraps a repository call
 * in load. Creating the view model starts the home and genre loads and the search collector. Both
 * the typed query and byGenre write to the search flow, so whichever finishes last is what the
 * screen shows. Playback state and play are passed straight through to the player.
 */
package best.vanish.music.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import best.vanish.music.core.ResultState
import best.vanish.music.data.repository.MusicRepository
import best.vanish.music.domain.model.Comment
import best.vanish.music.domain.model.Track
import best.vanish.music.player.PlaybackState
import best.vanish.music.player.PlayerController
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce

class MusicViewModel(
    private val music: MusicRepository,
    val player: PlayerController
) : ViewModel() {
    /**
     * Home and genres start with loading = true because init loads them at once. The other flows
     * keep a default ScreenState until a call fills them.
     */
    private val _home = MutableStateFlow(ScreenState<List<Track>>(loading = true))
    val home: StateFlow<ScreenState<List<Track>>> = _home.asStateFlow()
    private val _genres = MutableStateFlow(ScreenState<List<String>>(loading = true))
    val genres: StateFlow<ScreenState<List<String>>> = _genres.asStateFlow()
    private val _liked = MutableStateFlow(ScreenState<List<Track>>())
    val liked: StateFlow<ScreenState<List<Track>>> = _liked.asStateFlow()
    private val _details = MutableStateFlow(ScreenState<Track>())
    val details: StateFlow<ScreenState<Track>> = _details.asStateFlow()
    private val _comments = MutableStateFlow(ScreenState<List<Comment>>())
    val comments: StateFlow<ScreenState<List<Comment>>> = _comments.asStateFlow()
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()
    private val _search = MutableStateFlow(ScreenState<List<Track>>())
    val search: StateFlow<ScreenState<List<Track>>> = _search.asStateFlow()
    val playback: StateFlow<PlaybackState> = player.state

    init {
        refreshHome()
        refreshGenres()
        observeSearch()
    }

    fun refreshHome() = viewModelScope.launch {
        _home.value = load { music.recentTracks() }
    }
    fun refreshGenres() = viewModelScope.launch {
        _genres.value = load { music.genres() }
    }
    fun refreshLiked() = viewModelScope.launch {
        _liked.value = load { music.likedTracks() }
    }
    fun details(id: Long) = viewModelScope.launch {
        // Details and comments load one after the other in the same coroutine, so the comments
        // request starts only after the details assignment.
        _details.value = load { music.details(id) }
        _comments.value = load { music.comments(id) }.newestCommentsFirst()
    }
    fun byGenre(genre: String) = viewModelScope.launch {
        _search.value = load { music.byGenre(genre) }
    }
    fun setQuery(value: String) { _query.value = value }
    fun play(track: Track, queue: List<Track>) = player.play(track, queue)
    fun toggleLike(track: Track) = viewModelScope.launch {
        // The details screen shows the new state; the liked list follows it.
        (music.toggleLike(track) as? ResultState.Success)?.let {
            // The copy is built from the passed track with isLiked taken from the result. This
            // replaces whatever the details flow held before, keeping its other ScreenState
            // fields.
            _details.value = _details.value.copy(data = track.copy(isLiked = it.data))
            refreshLiked()
        }
    }
    fun addComment(trackId: Long, body: String) = viewModelScope.launch {
        // A blank body returns before any repository call, so the comment state stays unchanged.
        if (body.isBlank()) return@launch
        when (val result = music.addComment(trackId, body)) {
            is ResultState.Success -> {
                val current = _comments.value.data ?: emptyList()
                // Put the new comment first; reload the list if the server returned none
                _comments.value = if (result.data != null) {
                    // The returned comment goes first and any older copy with the same id is
                    // dropped. For example, current ids [5, 3] and returned id 7 give [7, 5, 3]. A
                    // returned id 5 gives [5, 3].
                    ScreenState(data = listOf(result.data) + current.filterNot { it.id == result.data.id })
                } else {
                    load { music.comments(trackId) }.newestCommentsFirst()
                }
            }
            is ResultState.Error -> _comments.value = _comments.value.copy(error = result.message, unauthorized = result.unauthorized)
            ResultState.Loading -> Unit
        }
    }
    fun deleteComment(trackId: Long, commentId: Long) = viewModelScope.launch {
        when (val result = music.deleteComment(commentId)) {
            is ResultState.Success -> {
                // After a successful delete, the list is reloaded from the repository rather than
                // filtered locally.
                _comments.value = load { music.comments(trackId) }.newestCommentsFirst()
            }
            is ResultState.Error -> _comments.value = _comments.value.copy(error = result.message, unauthorized = result.unauthorized)
            ResultState.Loading -> Unit
        }
    }

    // Searches after typing pauses; a blank query clears the results
    private fun observeSearch() = viewModelScope.launch {
        // Debouncing for 350 ms means that typing "ro", "roc" and "rock" with short gaps triggers
        // one search, for "rock".
        _query.debounce(350).collect { q ->
            _search.value = if (q.isBlank()) ScreenState(data = emptyList()) else load { music.search(q) }
        }
    }
}
