/*
 * Reads and writes PlaylistsResponse as a JSON object with the keys ok, playlists, playlist and
 * error. fromJson clears mask bits 1 to 3 as playlists, playlist and error arrive, and it requires
 * ok in every case. When all three optional keys were present, it calls the constructor directly.
 * Otherwise a reflected defaults constructor, cached in constructorRef, supplies the empty list or
 * null for the absent keys. toJson writes all four keys in a fixed order.
 */
package best.vanish.music.data.remote

import best.vanish.music.domain.model.Playlist
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlaylistsResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PlaylistsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "playlists", "playlist", "error")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "ok")

    /**
     * The parameterized List type makes Moshi decode each element with the adapter for Playlist.
     */
    private val listOfPlaylistAdapter: JsonAdapter<List<Playlist>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Playlist::class.java), emptySet(), "playlists")

    private val nullablePlaylistAdapter: JsonAdapter<Playlist?> =
        moshi.adapter(Playlist::class.java, emptySet(), "playlist")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "error")

    /**
     * Filled on the first read that lacks any optional key, then reused by later reads.
     */
    @Volatile
    private var constructorRef: Constructor<PlaylistsResponse>? = null

    override fun toString(): String = buildString(39) {
        append("GeneratedJsonAdapter(").append("PlaylistsResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): PlaylistsResponse {
        var ok: Boolean? = null
        var playlists: List<Playlist>? = null
        var playlist: Playlist? = null
        var error: String? = null

        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // Both an explicit null and an absent ok end in an exception, at this line or
                    // at construction.
                    ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "ok",
                        "ok",
                        reader
                    )
                }

                1 -> {
                    // An explicit null for playlists throws. Only a missing key yields the
                    // empty-list default.
                    playlists = listOfPlaylistAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("playlists", "playlists", reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    // Unlike playlists, an explicit null is accepted here and clears bit 2, just
                    // as a value would.
                    playlist = nullablePlaylistAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFFF1 means bits 1 to 3 are cleared, so all three optional keys were read, and
        // playlists!! holds because bit 1 is cleared only after a non-null list is stored.
        // Example: {"ok":true,"error":"x"} leaves 0xFFFFFFF7, so the path below sets playlists to
        // empty and playlist to null.
        if (mask0 == 0xFFFFFFF1.toInt()) {
            return PlaylistsResponse(
                ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
                playlists = playlists!!,
                playlist = playlist,
                error = error,
            )
        }

        val localConstructor: Constructor<PlaylistsResponse> =
            constructorRef ?: PlaylistsResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                List::class.java,
                Playlist::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        // The mask is passed as is. Set bits 1 and 2 make the constructor ignore the null
        // playlists and playlist arguments in favour of their defaults.
        return localConstructor.newInstance(
            ok ?: throw Util.missingProperty("ok", "ok", reader), // 0
            playlists,                              // 1
            playlist,                               // 2
            error,                                  // 3
            mask0,                                 // mask0
            null // DefaultConstructorMarker
        )
    }

    /**
     * Null input throws. Whether null playlist or error values are written depends on the writer's
     * serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: PlaylistsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("playlists")
        listOfPlaylistAdapter.toJson(writer, value_.playlists)
        writer.name("playlist")
        nullablePlaylistAdapter.toJson(writer, value_.playlist)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
