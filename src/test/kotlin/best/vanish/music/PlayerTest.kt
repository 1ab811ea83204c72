/*
 * Tests playback on Robolectric's MediaPlayer shadow, whose media info provider records every data
 * source and reports each one as one second long. One test goes through the app's play button. The
 * rest drive a PlayerController directly and advance the main looper's clock to fire the prepare
 * and completion callbacks.
 */
package best.vanish.music

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import best.vanish.music.domain.model.Track
import best.vanish.music.player.PlayerController
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource

/** Robolectric's MediaPlayer shadow is the audio device: every source plays for one second. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule
    val stub = StubServer()

    @get:Rule
    val compose = createEmptyComposeRule()

    private val sources = mutableListOf<DataSource>()
    /**
     * Three tracks with distinct URLs, so the recorded sources show which indexes were prepared.
     */
    private val queue = (1L..3L).map { Track(it, "T$it", audioUrl = "http://127.0.0.1/$it.wav") }

    @Before
    fun audioDevice() = ShadowMediaPlayer.setMediaInfoProvider { sources += it; MediaInfo(1_000, 0) }

    /**
     * Idling for zero millis still runs tasks already due, such as the prepared callback that
     * starts playback.
     */
    private fun run(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun playFromDetailsOpensThePlayerPlayingTheTrack() {
        stub.signIn()
        stub.launch()
        compose.waitForText("Glass Tide")
        compose.onNodeWithText("Glass Tide").performClick()
        compose.waitForText("Comments")
        compose.onNodeWithText("Play").performClick()
        compose.waitForText("Now playing")
        compose.waitForText("Pause")
        compose.onNodeWithText("Glass Tide").assertExists()
        // The app plays the track from a file URL on the stub server, and only that one source is
        // opened.
        assertEquals(listOf(DataSource.toDataSource(stub.server.baseUrl() + "files/audio/3.wav")), sources)
    }

    @Test
    fun nextAndPreviousStopAtTheQueuesEnds() {
        val player = PlayerController()
        // previous at index 0 and next at the last index do nothing, so three nexts from 0 stop at
        // index 2 after opening sources 1, 2 and 3.
        player.play(queue[0], queue)
        player.previous()
        assertEquals(0, player.state.value.index)
        player.next()
        player.next()
        player.next()
        run()
        assertEquals(queue[2], player.state.value.current)
        assertEquals(listOf(1L, 2L, 3L).map { DataSource.toDataSource("http://127.0.0.1/$it.wav") }, sources)
    }

    @Test
    fun completionMovesOnAndStopsAfterTheLast() {
        val player = PlayerController()
        // Starting at index 1, the one-second track completes within 1.1s and index 2 begins
        // playing. After another 1.1s the last track completes, so index stays 2 and isPlaying
        // turns false.
        player.play(queue[1], queue)
        run()
        assertEquals(1, player.state.value.index)
        run(1_100)
        assertEquals(2, player.state.value.index)
        assertEquals(true, player.state.value.isPlaying)
        run(1_100)
        assertEquals(2, player.state.value.index)
        assertEquals(false, player.state.value.isPlaying)
    }

    @Test
    fun pauseAndResume() {
        val player = PlayerController()
        player.play(queue[0], queue)
        run()
        // While paused, two seconds pass with no completion and the index stays put; after resume
        // the track runs out within 1.1s and index 1 starts.
        player.pause()
        run(2_000)
        assertEquals(false, player.state.value.isPlaying)
        assertEquals(0, player.state.value.index)
        player.resume()
        assertEquals(true, player.state.value.isPlaying)
        run(1_100)
        assertEquals(1, player.state.value.index)
    }
}
