/*
 * Checks the decoding and repository rules behind browsing without any screen. It covers how the
 * Moshi adapters treat missing, null and unknown fields, how the music repository picks tracks
 * from whichever field a canned reply fills, and how comments are ordered newest first. The
 * repository cases run against a CannedServer, and a test may swap its routes partway through.
 */
package best.vanish.music

import best.vanish.music.core.ResultState
import best.vanish.music.data.remote.PlaylistsResponse
import best.vanish.music.data.remote.TracksResponse
import best.vanish.music.domain.model.Comment
import best.vanish.music.domain.model.Track
import best.vanish.music.ui.ScreenState
import best.vanish.music.ui.newestCommentsFirst
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BrowseRulesTest {
    /**
     * Builds one track's JSON with the snake_case keys the server uses; for example track(2) gives
     * id 2, title T2, audio_url a2 and is_liked false.
     */
    private fun track(id: Long, liked: Boolean = false) = """{"id":$id,"title":"T$id","audio_url":"a$id","is_liked":$liked}"""

    @Test
    fun generatedAdaptersDecodeTheServersJson() {
        // Even with the reflective factory added, Moshi picks the generated adapter for the
        // annotated type, as the toString check below confirms.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val tracks = moshi.adapter(TracksResponse::class.java)
        assertEquals("GeneratedJsonAdapter(TracksResponse).nullSafe()", tracks.toString())
        // Unknown keys such as extra are skipped whole, including their nested nulls, and a
        // missing artist decodes as null.
        val decoded = tracks.fromJson("""{"ok":true,"tracks":[${track(1)}],"extra":{"skip":[1,null]}}""")!!
        assertEquals(TracksResponse(ok = true, tracks = listOf(Track(1, "T1", audioUrl = "a1"))), decoded)
        assertEquals(null, decoded.tracks[0].artist)
        // An explicit null for the non-null list fails decoding, and so does a reply missing ok.
        assertThrows(JsonDataException::class.java) { tracks.fromJson("""{"ok":true,"tracks":null}""") }
        assertThrows(JsonDataException::class.java) { tracks.fromJson("""{"tracks":[]}""") }
        // A missing playlists field takes its default and an unknown playlist key is ignored, but
        // an explicit null playlists fails.
        val playlists = moshi.adapter(PlaylistsResponse::class.java)
        assertEquals(PlaylistsResponse(ok = false, error = "x"), playlists.fromJson("""{"ok":false,"error":"x","playlist":null}"""))
        assertThrows(JsonDataException::class.java) { playlists.fromJson("""{"ok":true,"playlists":null}""") }
    }

    @Test
    fun repositoryFallsBackAcrossTheServersFields() = runBlocking {
        // details prefers track over the first entry of tracks: track 1's reply has both and
        // yields id 1, track 2's has only a list and yields 2, and track 3's has neither and gives
        // Track not found.
        CannedServer(
            "/api/v1/tracks/1" to (200 to """{"ok":true,"track":${track(1)},"tracks":[${track(2)}]}"""),
            "/api/v1/tracks/2" to (200 to """{"ok":true,"tracks":[${track(2)},${track(3)}]}"""),
            "/api/v1/tracks/3" to (200 to """{"ok":true}"""),
            "/api/v1/likes" to (200 to """{"ok":true,"likes":[${track(4)}]}"""),
            "/api/v1/tracks/5/like" to (200 to """{"ok":true}"""),
        ).use { server ->
            val music = server.container().musicRepository
            assertEquals(1L, (music.details(1) as ResultState.Success).data.id)
            assertEquals(2L, (music.details(2) as ResultState.Success).data.id)
            assertEquals(ResultState.Error("Track not found", false), music.details(3))
            assertEquals(listOf(4L), (music.likedTracks() as ResultState.Success).data.map { it.id })
            // Once the route is swapped in, tracks wins over likes when a reply carries both.
            server.routes["/api/v1/likes"] = 200 to """{"ok":true,"tracks":[${track(6)}],"likes":[${track(4)}]}"""
            assertEquals(listOf(6L), (music.likedTracks() as ResultState.Success).data.map { it.id })
            // A reply without is_liked means the like flipped, both ways.
            assertEquals(ResultState.Success(true), music.toggleLike(Track(5, "T5", audioUrl = "a5")))
            assertEquals(ResultState.Success(false), music.toggleLike(Track(5, "T5", audioUrl = "a5", isLiked = true)))
        }
    }

    @Test
    fun commentsSortNewestFirstWithIdBreakingTies() {
        // Comments sharing a created_at fall to the higher id first, and one with no time sorts
        // last, which gives 4, 3, 1, 2.
        val comments = listOf(
            Comment(1, "a", createdAt = "2026-01-01T00:00:00Z"),
            Comment(2, "b", createdAt = null),
            Comment(3, "c", createdAt = "2026-01-02T00:00:00Z"),
            Comment(4, "d", createdAt = "2026-01-02T00:00:00Z"),
        )
        assertEquals(listOf(4L, 3L, 1L, 2L), ScreenState(data = comments).newestCommentsFirst().data!!.map { it.id })
        // An error state has no data to sort and passes through with data still null.
        assertEquals(null, ScreenState<List<Comment>>(error = "x").newestCommentsFirst().data)
    }
}
