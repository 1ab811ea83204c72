/*
 * Checks playlist repository and view model rules against canned replies. It covers empty and
 * ok:false replies, an ok reply with no playlist, the body sent on create, and how a failed create
 * leaves the loaded list alone.
 */
package best.vanish.music

import best.vanish.music.core.ResultState
import best.vanish.music.ui.PlaylistsViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlaylistRulesTest {
    private val list = """{"ok":true,"playlists":[{"id":1,"name":"Mine"}]}"""

    @Test
    fun repositoryRules() = runBlocking {
        CannedServer(
            "/api/v1/playlists/1/tracks/2" to (204 to ""),
            "/api/v1/playlists/1/tracks/3" to (200 to """{"ok":false,"error":"forbidden"}"""),
            "/api/v1/playlists/9" to (200 to """{"ok":true}"""),
            "/api/v1/playlists" to (200 to """{"ok":true,"playlist":{"id":2,"name":"New"}}"""),
        ).use { server ->
            val playlists = server.container().playlistRepository
            // A reply with no body counts as success; ok:false fails with the server's error.
            assertEquals(ResultState.Success(Unit), playlists.addTrack(1, 2))
            assertEquals(ResultState.Error("forbidden", false), playlists.removeTrack(1, 3))
            // An ok reply that carries no playlist is treated as not found.
            assertEquals(ResultState.Error("Playlist not found", false), playlists.details(9))
            // The blank description is left out of the request body, as the recorded body below
            // shows.
            assertEquals("New", (playlists.createPlaylist("New", "  ", false) as ResultState.Success).data!!.name)
            assertEquals("""{"name":"New","is_public":false}""", server.requests.last().second)
        }
    }

    @Test
    fun failedCreateKeepsTheListAndBlankNameIsDropped() {
        // Routes are keyed by method, so the list call and the create call on one path get
        // different replies.
        CannedServer(
            "GET /api/v1/playlists" to (200 to list),
            "POST /api/v1/playlists" to (500 to ""),
        ).use { server ->
            val vm = PlaylistsViewModel(server.container().playlistRepository)
            // finish idles the main looper until the returned job completes, so the view model's
            // state has settled before any assert.
            vm.refresh().finish()
            vm.createPlaylist(" ", "", true).finish()
            assertNull(vm.message.value)
            assertEquals(2, server.requests.size)
            vm.createPlaylist("Late", "", true).finish()
            // A 500 with an empty body surfaces as the generic Request failed, both as the message
            // and on the list state, while the earlier list data is kept.
            assertEquals("Request failed", vm.message.value)
            assertEquals("Request failed", vm.playlists.value.error)
            assertEquals(listOf("Mine"), vm.playlists.value.data!!.map { it.name })
        }
    }
}
