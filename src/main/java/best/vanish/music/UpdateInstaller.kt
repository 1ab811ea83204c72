/*
 * Downloads an app update APK over HTTP and hands it to the system package installer, publishing
 * progress and outcome through a StateFlow of UpdateDownloadState. downloadAndInstall checks the
 * URL and current state, clears old files, then starts downloadApk on the IO dispatcher.
 * downloadApk streams into a ".part" file, moves it to the final name on success, and calls
 * installDownloadedApk on the main thread. If unknown-source installs are not allowed, it opens
 * the settings screen and keeps the Successful state, so a second downloadAndInstall call reuses
 * the saved file.
 */
package best.vanish.music

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import androidx.core.content.FileProvider
import best.vanish.music.data.remote.AppUpdateResponse
import java.io.BufferedInputStream
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class UpdateInstaller(private val context: Context) {
    /**
     * SupervisorJob keeps one failed download from cancelling the scope, so later downloads can
     * still be launched.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private var downloadJob: Job? = null

    private val _state = MutableStateFlow(UpdateDownloadState())
    val state: StateFlow<UpdateDownloadState> = _state.asStateFlow()

    fun downloadAndInstall(update: AppUpdateResponse): String {
        val url = update.downloadUrl.orEmpty()
        // A missing or blank URL records a Failed state and returns the same message to the
        // caller.
        if (url.isBlank()) return fail("Файл обновления не настроен на сервере.")

        // Stops a second parallel download into the same files while one is in progress.
        if (_state.value.isActive) return "Обновление уже скачивается."

        val fileName = updateFileName(update)
        val downloadedFile = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
        // The saved file is reused only while this instance's state is still Successful, which is
        // the state installDownloadedApk leaves when install permission is missing.
        if (_state.value.status == UpdateDownloadStatus.Successful && downloadedFile.exists()) {
            installDownloadedApk(fileName)
            return "Обновление уже скачано. Открываем установку."
        }

        // Any earlier job is cancelled and both the final and partial files are removed, so the
        // new download starts from zero bytes.
        downloadJob?.cancel()
        downloadedFile.delete()
        File(downloadedFile.absolutePath + PART_SUFFIX).delete()
        _state.value = UpdateDownloadState(status = UpdateDownloadStatus.Pending, message = "Подключаемся к серверу")

        // Network and file I/O run on the IO dispatcher, while updateState moves each state write
        // back to Main.
        downloadJob = scope.launch(Dispatchers.IO) {
            downloadApk(url, downloadedFile, fileName)
        }

        return "Загрузка началась. После скачивания откроется установка."
    }

    private suspend fun downloadApk(url: String, downloadedFile: File, fileName: String) {
        val partFile = File(downloadedFile.absolutePath + PART_SUFFIX)
        var connection: HttpURLConnection? = null
        try {
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = CONNECT_TIMEOUT_MS
                readTimeout = READ_TIMEOUT_MS
                instanceFollowRedirects = true
                setRequestProperty("Accept", APK_MIME)
                setRequestProperty("User-Agent", "VanishMusic/${BuildConfig.VERSION_NAME}")
            }

            val code = connection.responseCode
            // error throws IllegalStateException, and the catch block below turns its message into
            // the Failed state message.
            if (code !in 200..299) error("Сервер вернул HTTP $code при скачивании обновления.")

            // contentLengthLong is -1 when the server sends no length, so 0 here means "unknown"
            // and turns off the completeness check below.
            val totalBytes = connection.contentLengthLong.coerceAtLeast(0L)
            downloadedFile.parentFile?.mkdirs()

            var downloadedBytes = 0L
            updateState(UpdateDownloadStatus.Running, downloadedBytes, totalBytes, "Скачиваем обновление")

            BufferedInputStream(connection.inputStream).use { input ->
                FileOutputStream(partFile).use { output ->
                    val buffer = ByteArray(BUFFER_SIZE)
                    while (true) {
                        val bytesRead = input.read(buffer)
                        if (bytesRead == -1) break
                        output.write(buffer, 0, bytesRead)
                        downloadedBytes += bytesRead
                        // Publishes progress after every buffer, up to 64 KiB each, with one
                        // switch to Main per chunk.
                        updateState(UpdateDownloadStatus.Running, downloadedBytes, totalBytes, "Скачиваем обновление")
                    }
                }
            }

            // For example, a declared 10 MB body that ends after 8 MB fails here, before the
            // partial file can become the final APK.
            if (totalBytes > 0 && downloadedBytes < totalBytes) {
                error("Файл обновления скачан не полностью.")
            }

            // Rename can fail across file systems, so fall back to copying.
            if (!partFile.renameTo(downloadedFile)) {
                partFile.copyTo(downloadedFile, overwrite = true)
                partFile.delete()
            }

            // startActivity for the installer is issued from the main thread, after the Successful
            // state is set.
            withContext(Dispatchers.Main) {
                _state.value = UpdateDownloadState(
                    status = UpdateDownloadStatus.Successful,
                    downloadedBytes = downloadedBytes,
                    totalBytes = totalBytes.takeIf { it > 0 } ?: downloadedBytes,
                    message = "Обновление скачано. Открываем установку.",
                )
                installDownloadedApk(fileName)
            }
        } catch (e: Exception) {
            // Only the partial file is deleted here, so a broken download never leaves a file
            // under the final name.
            partFile.delete()
            updateState(
                status = UpdateDownloadStatus.Failed,
                message = e.message ?: "Не удалось скачать обновление.",
            )
        } finally {
            connection?.disconnect()
        }
    }

    private suspend fun updateState(
        status: UpdateDownloadStatus,
        downloadedBytes: Long = 0L,
        totalBytes: Long = 0L,
        message: String? = null,
    ) {
        // Every state write from the download path goes through Main, so _state is only ever set
        // from the main thread.
        withContext(Dispatchers.Main) {
            _state.value = UpdateDownloadState(status, downloadedBytes, totalBytes, message)
        }
    }

    /**
     * The file is found again by name in the app's external Downloads folder, so this can be
     * called without a File reference.
     */
    internal fun installDownloadedApk(fileName: String) {
        val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
        if (!file.exists()) {
            _state.value = UpdateDownloadState(
                status = UpdateDownloadStatus.Failed,
                message = "Файл скачан, но APK не найден в папке загрузок.",
            )
            return
        }

        // If the user has not allowed installs from this app, the state stays Successful so the
        // next downloadAndInstall call takes the reuse branch.
        val canInstall = context.packageManager.canRequestPackageInstalls()
        if (!canInstall) {
            _state.value = UpdateDownloadState(
                status = UpdateDownloadStatus.Successful,
                downloadedBytes = file.length(),
                totalBytes = file.length(),
                message = "Обновление скачано. Разрешите установку из этого источника и нажмите обновление ещё раз.",
            )
            val settingsIntent = Intent(
                Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:${context.packageName}")
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(settingsIntent)
            return
        }

        // The file is shared as a content URI through the FileProvider whose authority is the
        // package name plus ".fileprovider".
        val uri = FileProvider.getUriForFile(
            context,
            "${context.packageName}.fileprovider",
            file
        )
        val installIntent = Intent(Intent.ACTION_INSTALL_PACKAGE)
            .setDataAndType(uri, APK_MIME)
            .putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        try {
            context.startActivity(installIntent)
        } catch (_: RuntimeException) {
            _state.value = UpdateDownloadState(
                status = UpdateDownloadStatus.Failed,
                downloadedBytes = file.length(),
                totalBytes = file.length(),
                message = "Обновление скачано, но Android не смог открыть установщик APK.",
            )
        }
    }

    private fun fail(message: String): String {
        _state.value = UpdateDownloadState(status = UpdateDownloadStatus.Failed, message = message)
        return message
    }

    private fun updateFileName(update: AppUpdateResponse): String {
        // A blank version name falls back to the version code. For example, "1.2 beta" becomes
        // "vanish-1.2_beta.apk", because each character outside letters, digits, dot, underscore
        // and hyphen is replaced with an underscore.
        val versionName = update.latestVersionName.takeIf { it.isNotBlank() } ?: update.latestVersionCode.toString()
        val safeVersion = versionName.replace(Regex("[^A-Za-z0-9._-]"), "_")
        return "vanish-$safeVersion.apk"
    }

    private companion object {
        const val APK_MIME = "application/vnd.android.package-archive"
        const val PART_SUFFIX = ".part"
        /**
         * Timeouts are in milliseconds: 15 seconds to connect and 30 seconds between reads.
         */
        const val CONNECT_TIMEOUT_MS = 15_000
        const val READ_TIMEOUT_MS = 30_000
        const val BUFFER_SIZE = 64 * 1024
    }
}
