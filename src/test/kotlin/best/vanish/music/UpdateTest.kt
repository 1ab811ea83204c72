/*
 * Tests the in-app update flow: checking for a newer version, downloading the file and handing it
 * to the package installer. Some tests set the version through the StubServer rule, launch the app
 * and read the Compose screen. Others drive UpdateInstaller directly, wait with finish until its
 * state is no longer active, then check its status, the activity it started and the downloads
 * folder. A bare JDK HttpServer sends a short body, and a CannedServer checks how the update
 * repository reports a reply with ok false.
 */
package best.vanish.music

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import best.vanish.music.core.ResultState
import best.vanish.music.data.remote.AppUpdateResponse
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    @get:Rule
    val stub = StubServer()

    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Looked up again on every access. The !! throws if the app's external files directory for
     * downloads is not available.
     */
    private val downloads get() = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!

    /**
     * An update to version code 7, name 1.7, with the given file URL. A null URL stands for an
     * update whose file the server has not configured.
     */
    private fun update(url: String?) = AppUpdateResponse(ok = true, latestVersionCode = 7, latestVersionName = "1.7", downloadUrl = url)

    /**
     * Blocks until the installer's state says the download is no longer active, whether it
     * succeeded or failed.
     */
    private fun UpdateInstaller.finish() = idleUntil { !state.value.isActive }

    @Test
    fun requiredUpdateIsOfferedDownloadedAndInstalled() {
        // Version 7 named 1.7, with minimum supported code 7 and the file available, so the offer
        // is expected to be one that cannot be put off.
        stub.server.setLatestVersion(7, "1.7", 7, true)
        // Lets this app request package installs, so the installer can open the install screen
        // directly instead of the permission settings.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        stub.launch()
        compose.waitForText("Update 1.7 available")
        compose.onNodeWithText("Vanish 1.7: smoother playback, playlist and comment fixes.").assertExists()
        // A required update is expected to show no Later button.
        assertEquals(0, compose.onAllNodesWithText("Later").fetchSemanticsNodes().size)
        compose.onNodeWithText("Update").performClick()
        // The download reports to the main looper, which this wait has to run.
        compose.waitUntil(5_000) { shadowOf(Looper.getMainLooper()).idle(); shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, intent.action)
        // The download is exposed through the app's file provider under downloads, using the name
        // vanish-1.7.apk built from the version name.
        assertEquals("content://best.vanish.music.fileprovider/downloads/vanish-1.7.apk", intent.data.toString())
        // 4096 bytes is the full size of the file the stub serves, so the whole body was saved.
        assertEquals(4096L, File(downloads, "vanish-1.7.apk").length())
        compose.waitForText("Обновление скачано. Открываем установку.")
    }

    @Test
    fun noOfferWhenTheServerHasNothingNewer() {
        // No setLatestVersion call here, so the server keeps the version the StubServer rule
        // starts with.
        stub.launch()
        compose.waitForText("Sign in")
        assertEquals(0, compose.onAllNodesWithText("Later").fetchSemanticsNodes().size)
    }

    @Test
    fun installerRules() {
        // Minimum supported code 5, so this update is optional.
        stub.server.setLatestVersion(7, "1.7", 5, true)
        val installer = UpdateInstaller(app)
        assertEquals("Файл обновления не настроен на сервере.", installer.downloadAndInstall(update(null)))
        assertEquals(UpdateDownloadStatus.Failed, installer.state.value.status)
        val apk = update(stub.server.baseUrl() + "files/vanish-1.7.apk")
        installer.downloadAndInstall(apk)
        // A second call while the first download is still active is refused with a message, not
        // started again.
        assertEquals("Обновление уже скачивается.", installer.downloadAndInstall(apk))
        installer.finish()
        // Installs from this app are not allowed yet: the settings screen to allow them opens.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, intent.action)
        assertEquals("package:best.vanish.music", intent.data.toString())
        // The download still counts as successful even though the install needs a permission
        // first.
        assertEquals(UpdateDownloadStatus.Successful, installer.state.value.status)
    }

    @Test
    fun shortDownloadFails() {
        // Port 0 lets the system pick a free port, which is read back from server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                exchange.sendResponseHeaders(200, 1_000)
                exchange.responseBody.write(ByteArray(10))
                exchange.close()
            }
            start()
        }
        val installer = UpdateInstaller(app)
        installer.downloadAndInstall(update("http://127.0.0.1:${server.address.port}/short.apk"))
        installer.finish()
        // Stopped only after finish, so the failed download has completed first.
        server.stop(0)
        assertEquals(UpdateDownloadStatus.Failed, installer.state.value.status)
        assertFalse(File(downloads, "vanish-1.7.apk").exists())
        // No partial file is left behind under any name.
        assertTrue(downloads.listFiles().orEmpty().isEmpty())
    }

    @Test
    fun checkWithOkFalseIsAnErrorWithTheServersMessage() = runBlocking {
        CannedServer("/api/v1/app/update" to (200 to """{"ok":false,"error":"version_code_required"}""")).use { server ->
            assertEquals(ResultState.Error("version_code_required", false), server.container().updateRepository.check())
        }
    }
}
