/*
 * Publishes the result of repository.check() as a ScreenState. The state starts in loading and one
 * check runs as soon as the view model is created. refresh can be called again later; it resets to
 * loading and then lets load map the outcome.
 */
package best.vanish.music.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import best.vanish.music.data.remote.AppUpdateResponse
import best.vanish.music.data.repository.UpdateRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class UpdateViewModel(private val repository: UpdateRepository) : ViewModel() {
    private val _state = MutableStateFlow(ScreenState<AppUpdateResponse>(loading = true))
    val state: StateFlow<ScreenState<AppUpdateResponse>> = _state.asStateFlow()

    init {
        refresh()
    }

    fun refresh() = viewModelScope.launch {
        _state.value = ScreenState(loading = true)
        _state.value = load { repository.check() }
    }
}
