/*
 * Holds the signed-in session for the UI: token mirrors the repository's token flow, and account
 * publishes the outcome of login or loadAccount as a ScreenState. Each action launches in
 * viewModelScope and maps the repository's ResultState into data, error or unauthorized. logout
 * only clears the stored session through the repository, so account keeps its last value.
 */
package best.vanish.music.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import best.vanish.music.core.ResultState
import best.vanish.music.data.repository.AuthRepository
import best.vanish.music.domain.model.User
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SessionViewModel(private val auth: AuthRepository) : ViewModel() {
    /**
     * Starts as null, and the upstream stays collected for five seconds after the last subscriber
     * leaves, so a short gap between subscribers does not restart it.
     */
    val token: StateFlow<String?> = auth.token.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)
    private val _account = MutableStateFlow(ScreenState<User>())
    val account: StateFlow<ScreenState<User>> = _account.asStateFlow()

    fun login(username: String, password: String) = viewModelScope.launch {
        _account.value = ScreenState(loading = true)
        when (val result = auth.login(username, password)) {
            is ResultState.Success -> _account.value = ScreenState(data = result.data)
            is ResultState.Error -> _account.value = ScreenState(error = result.message)
            // A Loading result leaves account in the loading state set above.
            ResultState.Loading -> Unit
        }
    }

    fun loadAccount() = viewModelScope.launch {
        // Unlike login, no loading state is published first, so the previous account value stays
        // visible until this result arrives.
        when (val result = auth.account()) {
            is ResultState.Success -> _account.value = ScreenState(data = result.data)
            is ResultState.Error -> {
                // An unauthorized error ends the stored session before unauthorized is published.
                if (result.unauthorized) auth.logout()
                _account.value = ScreenState(error = result.message, unauthorized = result.unauthorized)
            }
            ResultState.Loading -> Unit
        }
    }

    fun logout() = viewModelScope.launch { auth.logout() }
}
