/*
 * Converts between JSON objects and TracksResponse with Moshi, reading the five known keys in any
 * order and skipping all others. fromJson collects each value into a local and clears one bit of a
 * mask for each defaulted key it sees. If every defaulted key was seen, it calls the primary
 * constructor; otherwise it calls the defaults constructor with the mask, so the unseen fields get
 * their Kotlin defaults. That constructor is found by reflection once and kept in a volatile field
 * that later calls share. toJson writes all five keys in a fixed order.
 */
package best.vanish.music.data.remote

import best.vanish.music.domain.model.Track

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [TracksResponse]: missing optional fields keep their
 * Kotlin defaults (empty lists / nulls).
 */
@Suppress("LocalVariableName")
class TracksResponseJsonAdapter(moshi: Moshi) : JsonAdapter<TracksResponse>() {
    /**
     * selectName returns a position in this list, so the branches in fromJson (0 for ok through 4
     * for error) must keep the same order.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "tracks", "likes", "track", "error")
    private val booleanAdapter: JsonAdapter<Boolean>
    private val listOfTrackAdapter: JsonAdapter<List<Track>>
    private val nullableTrackAdapter: JsonAdapter<Track?>
    private val nullableStringAdapter: JsonAdapter<String?>
    /**
     * Volatile so that a constructor found on one thread is seen by other threads; two threads
     * that race here only repeat the same reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<TracksResponse>? = null

    init {
        booleanAdapter = moshi.adapter(Boolean::class.javaPrimitiveType!!, emptySet(), "ok")
        val listTrackType = Types.newParameterizedType(List::class.java, Track::class.java)
        // One list adapter serves both tracks and likes, since both are List<Track>.
        listOfTrackAdapter = moshi.adapter(listTrackType, emptySet(), "tracks")
        // track and error are nullable, so fromJson stores whatever these adapters return, null
        // included, without rejecting it.
        nullableTrackAdapter = moshi.adapter(Track::class.java, emptySet(), "track")
        nullableStringAdapter = moshi.adapter(String::class.java, emptySet(), "error")
    }

    /**
     * The capacity 36 is exactly the length of the fixed text: 21 + 14 + 1 characters.
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("TracksResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): TracksResponse? {
        var ok: Boolean? = null
        var tracks: List<Track>? = null
        var likes: List<Track>? = null
        var track: Track? = null
        var error: String? = null

        // Bits of fields that were present get cleared; the rest use the constructor defaults.
        var mask = -1

        reader.run {
            beginObject()
            while (hasNext()) {
                // A key not in options gives -1, and its name and value are skipped.
                when (reader.selectName(options)) {
                    // ok must be present and non-null. A JSON null throws here, and a missing key
                    // throws later, when the object is built.
                    0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
                    1 -> {
                        tracks = listOfTrackAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("tracks", "tracks", reader)
                        // Bit 1 (value 2) marks tracks, bit 2 marks likes, bit 3 marks track and
                        // bit 4 marks error. Bit 0 is never cleared, because ok has no default.
                        mask = mask and 0xFFFFFFFD.toInt()
                    }
                    2 -> {
                        likes = listOfTrackAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("likes", "likes", reader)
                        mask = mask and 0xFFFFFFFB.toInt()
                    }
                    3 -> {
                        track = nullableTrackAdapter.fromJson(reader)
                        mask = mask and 0xFFFFFFF7.toInt()
                    }
                    4 -> {
                        error = nullableStringAdapter.fromJson(reader)
                        mask = mask and 0xFFFFFFEF.toInt()
                    }
                    -1 -> {
                        skipName()
                        skipValue()
                    }
                }
            }
            endObject()
        }

        // 0xFFFFFFE1 is -1 with bits 1 to 4 cleared, so this branch runs only when all four
        // defaulted keys were read. The list casts hold because each list was checked for null
        // when it was read. A reply with only ok and tracks leaves the mask at 0xFFFFFFFD and
        // takes the else branch.
        return if (mask == 0xFFFFFFE1.toInt()) {
            TracksResponse(
                ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                tracks = tracks as List<Track>,
                likes = likes as List<Track>,
                track = track,
                error = error,
            )
        } else {
            var constructorRef = this.constructorRef
            if (constructorRef == null) {
                // This is the synthetic defaults constructor: the five properties, then the mask
                // as an Int, then the marker parameter.
                constructorRef = TracksResponse::class.java.getDeclaredConstructor(
                    Boolean::class.javaPrimitiveType,
                    List::class.java,
                    List::class.java,
                    Track::class.java,
                    String::class.java,
                    Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER,
                ).also { this.constructorRef = it }
            }

            // The constructor replaces each field whose mask bit is still set with its default. So
            // a reply with no tracks key gets an empty list, not the null held in the local.
            constructorRef.newInstance(
                ok ?: throw Util.missingProperty("ok", "ok", reader),
                tracks,
                likes,
                track,
                error,
                mask,
                null,
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: TracksResponse?) {
        // This adapter rejects a null response; writing one needs the nullSafe() wrapper.
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")

        writer.run {
            // All five keys are written every time. Null track or error values are still passed to
            // their adapters.
            beginObject()
            name("ok")
            booleanAdapter.toJson(writer, value_.ok)
            name("tracks")
            listOfTrackAdapter.toJson(writer, value_.tracks)
            name("likes")
            listOfTrackAdapter.toJson(writer, value_.likes)
            name("track")
            nullableTrackAdapter.toJson(writer, value_.track)
            name("error")
            nullableStringAdapter.toJson(writer, value_.error)
            endObject()
        }
    }
}
