/*
 * Helpers shared by the view models: load turns a repository ResultState into a ScreenState, and
 * newestCommentsFirst reorders a list of comments.
 */
package best.vanish.music.ui

import best.vanish.music.core.ResultState
import best.vanish.music.domain.model.Comment

internal suspend fun <T> load(block: suspend () -> ResultState<T>): ScreenState<T> = when (val result = block()) {
    is ResultState.Success -> ScreenState(data = result.data)
    is ResultState.Error -> ScreenState(error = result.message, unauthorized = result.unauthorized)
    ResultState.Loading -> ScreenState(loading = true)
}

/**
 * createdAt is compared as text, newest first, and ties are ordered by id descending; a null list
 * stays null.
 */
internal fun ScreenState<List<Comment>>.newestCommentsFirst() =
    copy(data = data?.sortedWith(
        compareByDescending<Comment> { it.createdAt.orEmpty() }
            .thenByDescending { it.id },
    ))
