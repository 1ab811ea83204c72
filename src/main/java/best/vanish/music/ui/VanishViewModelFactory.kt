/*
 * Builds each screen's ViewModel from the shared AppContainer, matching the requested class
 * exactly and passing in the repositories or controller that view model needs; any other class
 * throws an error naming it.
 */
package best.vanish.music.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import best.vanish.music.AppContainer

class VanishViewModelFactory(private val container: AppContainer) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val viewModel = when (modelClass) {
            UpdateViewModel::class.java -> UpdateViewModel(container.updateRepository)
            SessionViewModel::class.java -> SessionViewModel(container.authRepository)
            MusicViewModel::class.java -> MusicViewModel(container.musicRepository, container.playerController)
            PlaylistsViewModel::class.java -> PlaylistsViewModel(container.playlistRepository)
            else -> error("Unknown ViewModel ${modelClass.name}")
        }
        // The cast holds because each branch builds an instance of exactly the class it matched.
        return viewModel as T
    }
}
