/*
 * UI tests of playlists as the guest user: creating one, removing a track and playing what is
 * left, and adding a track from its details. Server state is checked by reading playlist 1 back
 * through the app's repository.
 */
package best.vanish.music

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import best.vanish.music.core.ResultState
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signed in as guest, who owns the public playlist "Night Drive" (Neon Horizon, Chrome Pulse). */
@RunWith(RobolectricTestRunner::class)
class PlaylistTest {
    @get:Rule
    val stub = StubServer()

    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun start() {
        stub.signIn("guest")
        stub.launch()
        compose.waitForText("Glass Tide")
    }

    /**
     * Reads playlist 1 from the server, which these tests take to be Night Drive.
     */
    private fun nightDriveTracks() = runBlocking {
        (app.container.playlistRepository.details(1) as ResultState.Success).data!!.tracks.map { it.title }
    }

    private fun openNightDrive() {
        compose.onNodeWithText("Playlists").performClick()
        compose.waitForText("Night Drive")
        compose.onNodeWithText("Night Drive").performClick()
        // The description text confirms the playlist's details screen has loaded.
        compose.waitForText("Synths for the road")
    }

    @Test
    fun createdPlaylistJoinsMyList() {
        compose.onNodeWithText("Playlists").performClick()
        compose.waitForText("Night Drive")
        // Each playlist's summary line joins its visibility and its track count.
        compose.onNodeWithText("Public · 2 tracks").assertExists()
        compose.onNodeWithText("Name").performTextInput("Road Trip")
        // The only toggleable node is taken to be the visibility switch, and flipping it makes the
        // new playlist private, as Private · 0 tracks confirms.
        compose.onNode(isToggleable()).performClick()
        compose.onNodeWithText("Create").performClick()
        compose.waitForText("Playlist created")
        compose.waitForText("Private · 0 tracks")
        compose.onNodeWithText("Road Trip").assertExists()
    }

    @Test
    fun playlistTrackPlaysOrIsRemoved() {
        openNightDrive()
        compose.onNodeWithText("Chrome Pulse").assertExists()
        // Removes the first listed track, Neon Horizon, which leaves Chrome Pulse for Play to
        // start.
        compose.onAllNodesWithText("Remove").onFirst().performClick()
        compose.waitForText("Track removed from playlist")
        compose.waitForNoText("Neon Horizon")
        assertEquals(listOf("Chrome Pulse"), nightDriveTracks())
        compose.onNodeWithText("Play").performClick()
        compose.waitForText("Now playing")
        compose.onNodeWithText("Chrome Pulse").assertExists()
    }

    @Test
    fun trackDetailsAddToPlaylist() {
        compose.onNodeWithText("Glass Tide").performClick()
        compose.waitForText("Add to playlist")
        compose.onNodeWithText("Night Drive").performClick()
        compose.waitForText("Track added to playlist")
        // The added track goes to the end of the playlist's tracks.
        assertEquals(listOf("Neon Horizon", "Chrome Pulse", "Glass Tide"), nightDriveTracks())
    }
}
