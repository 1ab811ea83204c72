/*
 * Reads and writes AppUpdateResponse as a JSON object with snake_case keys, using one shared Moshi
 * adapter per value type. fromJson walks the object key by key, keeps each value in a local and
 * clears one bit of mask0 for every defaulted property it sees. After the object closes, it calls
 * the constructor directly when every defaulted property was present. Otherwise it calls the
 * defaults constructor through reflection and passes the mask, so absent properties take their
 * declared defaults. The reflected constructor is cached in constructorRef, and toJson writes all
 * eleven properties in a fixed order.
 */
package best.vanish.music.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * The Moshi instance is only used to look up the value adapters once, at construction.
 */
public class AppUpdateResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AppUpdateResponse>() {
    /**
     * Key order here defines the indices selectName returns in fromJson, so reordering this list
     * changes which branch handles each key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "platform",
        "current_version_code", "latest_version_code", "latest_version_name",
        "minimum_supported_version_code", "update_required", "download_url", "apk_available",
        "release_notes", "error")

    /**
     * Each adapter is shared by every field of its type. The name argument only labels lookup
     * errors, which is why booleanAdapter carries "ok" but also reads update_required and
     * apk_available.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "ok")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "platform")

    /**
     * javaObjectType asks for the boxed Integer adapter, so current_version_code can be null,
     * while intAdapter below uses the primitive type for the non-null codes.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "currentVersionCode")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "latestVersionCode")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "latestVersionName")

    @Volatile
    private var constructorRef: Constructor<AppUpdateResponse>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("AppUpdateResponse").append(')')
    }

    /**
     * A missing ok fails only after the whole object is read, while an explicit JSON null for any
     * non-null property fails at once.
     */
    override fun fromJson(reader: JsonReader): AppUpdateResponse? {
        var ok: Boolean? = null
        var platform: String? = null
        var currentVersionCode: Int? = null
        // Defaulted primitives start non-null because the reflection path passes them as primitive
        // arguments. Their value is ignored whenever the mask bit for that position is still set.
        var latestVersionCode: Int? = 0
        var latestVersionName: String? = null
        var minimumSupportedVersionCode: Int? = 0
        var updateRequired: Boolean? = false
        var downloadUrl: String? = null
        var apkAvailable: Boolean? = false
        var releaseNotes: String? = null
        var error: String? = null
        // A set bit i, for i from 1 to 10, means the property at constructor position i was absent
        // and should take its default. Starting at -1 marks every property as absent.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName matches the next key against options and returns its index, or -1 for a
            // key that is not in the list.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok",
                            reader)
                }
                1 -> {
                    platform = nullableStringAdapter.fromJson(reader)
                    // The bit is cleared even when the value is JSON null, so a present key always
                    // overrides the default.
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    currentVersionCode = nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    // An explicit null throws here instead of falling back to the default 0,
                    // because only an absent key leaves the mask bit set.
                    latestVersionCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latestVersionCode",
                            "latest_version_code", reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    latestVersionName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("latestVersionName",
                            "latest_version_name", reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    minimumSupportedVersionCode = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("minimumSupportedVersionCode",
                            "minimum_supported_version_code", reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    updateRequired = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updateRequired",
                            "update_required", reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    downloadUrl = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    apkAvailable = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("apkAvailable",
                            "apk_available", reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    releaseNotes = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
            }
        }
        reader.endObject()
        // Example: a body with all eleven keys clears bits 1 through 10 and leaves 0xfffff801,
        // with bit 0 and bits 11 and up still set. Dropping only release_notes leaves bit 9 set
        // and takes the reflection path.
        if (mask0 == 0xfffff801.toInt()) {
            // All parameters with defaults were set, we can call the constructor directly.
            return AppUpdateResponse(
                ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                platform = platform,
                currentVersionCode = currentVersionCode,
                latestVersionCode = latestVersionCode as Int,
                latestVersionName = latestVersionName as String,
                minimumSupportedVersionCode = minimumSupportedVersionCode as Int,
                updateRequired = updateRequired as Boolean,
                downloadUrl = downloadUrl,
                apkAvailable = apkAvailable as Boolean,
                releaseNotes = releaseNotes,
                error = error
            )
        }
        // Reflection fallback through the defaults constructor when some defaulted parameters were absent
        val localConstructor = this.constructorRef ?:
                AppUpdateResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
                String::class.java, Int::class.javaObjectType, Int::class.javaPrimitiveType,
                String::class.java, Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                String::class.java, Boolean::class.javaPrimitiveType, String::class.java,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            .also { this.constructorRef = it }
        // Arguments follow the getDeclaredConstructor parameter list: the eleven properties, then
        // mask0, then the null marker. Example: a body with only ok and latest_version_code gives
        // mask0 0xfffffff7, so every other defaulted property takes its default.
        return localConstructor.newInstance(
            ok ?: throw Util.missingProperty("ok", "ok", reader),
            platform,
            currentVersionCode,
            latestVersionCode,
            latestVersionName,
            minimumSupportedVersionCode,
            updateRequired,
            downloadUrl,
            apkAvailable,
            releaseNotes,
            error,
            mask0,
            /* DefaultConstructorMarker */ null
        )
    }

    /**
     * Each property is written under the same key fromJson reads, so this adapter can read its own
     * output back. A null value is rejected rather than written.
     */
    override fun toJson(writer: JsonWriter, value_: AppUpdateResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("platform")
        nullableStringAdapter.toJson(writer, value_.platform)
        writer.name("current_version_code")
        nullableIntAdapter.toJson(writer, value_.currentVersionCode)
        writer.name("latest_version_code")
        intAdapter.toJson(writer, value_.latestVersionCode)
        writer.name("latest_version_name")
        stringAdapter.toJson(writer, value_.latestVersionName)
        writer.name("minimum_supported_version_code")
        intAdapter.toJson(writer, value_.minimumSupportedVersionCode)
        writer.name("update_required")
        booleanAdapter.toJson(writer, value_.updateRequired)
        writer.name("download_url")
        nullableStringAdapter.toJson(writer, value_.downloadUrl)
        writer.name("apk_available")
        booleanAdapter.toJson(writer, value_.apkAvailable)
        writer.name("release_notes")
        nullableStringAdapter.toJson(writer, value_.releaseNotes)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
