/*
 * Models the JSON body of an app update check: a success flag, current, latest and minimum
 * supported version codes, whether an update is required, and optional download, notes and error
 * text.
 */
package best.vanish.music.data.remote

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi uses AppUpdateResponseJsonAdapter for this class, so a default applies only when a key is
 * absent; an explicit JSON null for a non-null property fails.
 */
@JsonClass(generateAdapter = true)
data class AppUpdateResponse(
    val ok: Boolean,
    val platform: String? = null,

    @Json(name = "current_version_code")
    val currentVersionCode: Int? = null,

    @Json(name = "latest_version_code")
    val latestVersionCode: Int = 0,

    @Json(name = "latest_version_name")
    val latestVersionName: String = "",

    @Json(name = "minimum_supported_version_code")
    val minimumSupportedVersionCode: Int = 0,

    @Json(name = "update_required")
    val updateRequired: Boolean = false,

    @Json(name = "download_url")
    val downloadUrl: String? = null,

    @Json(name = "apk_available")
    val apkAvailable: Boolean = false,

    @Json(name = "release_notes")
    val releaseNotes: String? = null,

    val error: String? = null
)
