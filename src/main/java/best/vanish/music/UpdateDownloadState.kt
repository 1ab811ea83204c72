package best.vanish.music

enum class UpdateDownloadStatus { Idle, Pending, Running, Successful, Failed }

/** Progress of an update download; totalBytes is 0 while the size is unknown. */
data class UpdateDownloadState(
    val status: UpdateDownloadStatus = UpdateDownloadStatus.Idle,
    val downloadedBytes: Long = 0L,
    val totalBytes: Long = 0L,
    val message: String? = null,
) {
    val isActive: Boolean
        get() = status == UpdateDownloadStatus.Pending || status == UpdateDownloadStatus.Running
}
