/*
 * Drives the real app screens against the stub server as the signed-in default user, across the
 * home, search, genre, liked and track detail screens. Each test starts at home once Glass Tide
 * shows, then moves by clicking visible text. Because loads finish asynchronously, each step waits
 * for text to appear or vanish. Some checks read the server's state back through the app's own
 * repository instead of the screen.
 */
package best.vanish.music

import android.os.Looper
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import best.vanish.music.core.ResultState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    @get:Rule
    val stub = StubServer()

    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun start() {
        // Signing in before launch stores a token, so the app opens on home and not on the login
        // screen.
        stub.signIn()
        stub.launch()
        compose.waitForText("Glass Tide")
    }

    private fun open(tab: String) = compose.onNodeWithText(tab).performClick()

    private fun openTrack(title: String) {
        compose.onNodeWithText(title).performClick()
        compose.waitForText("Comments")
    }

    private fun scrollTo(text: String) {
        // performScrollToNode throws until the target exists in the scrolling list, so it is
        // retried until it succeeds or five seconds pass.
        compose.waitUntil(5_000) { runCatching { compose.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess }
    }

    @Test
    fun homeTrackOpensItsDetails() {
        openTrack("Glass Tide")
        compose.onNodeWithText("Slow swells recorded by the sea.").assertExists()
        compose.onNodeWithText("Aerial Drift").assertExists()
    }

    @Test
    fun searchShowsMatchesAndBlankQueryClears() {
        open("Search")
        compose.onNodeWithText("Search tracks or artists").performTextInput("midnight")
        // The typing pause must pass on the held clock before results can be awaited.
        pause()
        compose.waitForText("Chrome Pulse")
        compose.onNodeWithText("Neon Horizon").assertExists()
        // The home list's track must drop out, which proves the screen lists only matches.
        compose.waitForNoText("Glass Tide")
        // Clearing the query brings back the Type to search prompt and drops the earlier results
        // instead of listing everything.
        compose.onNodeWithText("Search tracks or artists").performTextClearance()
        pause()
        compose.waitForText("Type to search")
        compose.waitForNoText("Chrome Pulse")
    }

    @Test
    fun genreShowsItsTracks() {
        open("Genres")
        compose.waitForText("Lo-fi")
        compose.onNodeWithText("Lo-fi").performClick()
        compose.waitForText("Rainy Window")
        compose.onNodeWithText("Late Bus Home").assertExists()
        compose.waitForNoText("Glass Tide")
    }

    @Test
    fun likedListsWhatTheUserLiked() {
        open("Liked")
        compose.waitForText("Chrome Pulse")
        compose.waitForNoText("Glass Tide")
    }

    @Test
    fun likeAndUnlikeFlipTheServerStateAndTheButton() {
        // The liked list is read from the server after each flip, and the Liked tab is then
        // checked to agree, with Chrome Pulse liked throughout.
        openTrack("Glass Tide")
        compose.onNodeWithContentDescription("Like").performClick()
        waitForButton("Unlike")
        assertTrue(liked().contains("Glass Tide"))
        compose.onNodeWithContentDescription("Unlike").performClick()
        waitForButton("Like")
        assertTrue(!liked().contains("Glass Tide"))
        open("Liked")
        compose.waitForText("Chrome Pulse")
        compose.waitForNoText("Glass Tide")
    }

    /** The button flips only once the server has answered. */
    private fun waitForButton(description: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty() }

    /** Lets the typing pause pass on the main looper's clock, which Robolectric holds still. */
    private fun pause() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

    /**
     * Queries the server directly; a failed call would throw a ClassCastException and fail the
     * test.
     */
    private fun liked() = runBlocking {
        (app.container.musicRepository.likedTracks() as ResultState.Success).data.map { it.title }
    }

    @Test
    fun detailsFallBackToUploaderAndPlaceholder() {
        // The details show the uploader's name guest in place of an artist, and No description
        // when a track has none.
        openTrack("Late Bus Home")
        compose.onNodeWithText("guest").assertExists()
        // Returning to Home makes Rainy Window clickable for the second check.
        compose.onNodeWithText("Home").performClick()
        compose.waitForText("Rainy Window")
        openTrack("Rainy Window")
        compose.onNodeWithText("No description").assertExists()
    }

    @Test
    fun commentsShowNewestFirstAndOwnOnesCanBeDeleted() {
        openTrack("Neon Horizon")
        scrollTo("Great driving track!")
        // Send is clicked once with an empty field, and the later count of 2 shows that click
        // added nothing.
        compose.onNodeWithText("Send").performClick()
        compose.onNodeWithText("Add a comment").performTextInput("Love it")
        compose.onNodeWithText("Send").performClick()
        scrollTo("Love it")
        assertTrue(comments() == 2)
        scrollTo("Great driving track!")
        // Compares vertical positions in the root, where a smaller top is higher on screen, so the
        // new comment must sit above the older one.
        val top = { text: String -> compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top }
        assertTrue(top("Love it") < top("Great driving track!"))
        // onNodeWithText fails if several nodes match, so exactly one Delete button exists, on the
        // user's own comment.
        compose.onNodeWithText("Delete").performClick()
        compose.waitForNoText("Love it")
        assertTrue(comments() == 1)
    }

    /**
     * Counts the server's comments for track id 1, the track the comment checks above expect to
     * have opened.
     */
    private fun comments() = runBlocking { (app.container.musicRepository.comments(1) as ResultState.Success).data.size }
}
