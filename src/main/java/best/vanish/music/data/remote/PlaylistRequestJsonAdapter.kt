/*
 * Reads and writes PlaylistRequest as a JSON object with the keys name, description and is_public.
 * fromJson clears one mask bit each for description and is_public when they are read. If both were
 * read, it calls the constructor directly. Otherwise it invokes a cached, reflected defaults
 * constructor that substitutes the declared defaults for the bits left set. toJson always writes
 * the three keys in a fixed order, and it throws on a null value.
 */
package best.vanish.music.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlaylistRequestJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<PlaylistRequest>() {
    /**
     * Indices 0, 1 and 2 here select the name, description and is_public branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("name", "description", "is_public")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "name")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "description")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isPublic")

    @Volatile
    private var constructorRef: Constructor<PlaylistRequest>? = null

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("PlaylistRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): PlaylistRequest {
        var name: String? = null
        var description: String? = null
        // This starts as false, not null. On the defaults path a set bit 2 makes the constructor
        // ignore this value and use true.
        var isPublic: Boolean? = false

        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // name has no default, so it gets no mask bit. A null name throws at once, and
                    // a missing name throws after the object ends.
                    name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "name",
                        "name",
                        reader
                    )
                }

                1 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    // The error message uses the Kotlin name isPublic together with the JSON name
                    // is_public.
                    isPublic = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "isPublic",
                        "is_public",
                        reader
                    )
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFFF9 has only bits 1 and 2 cleared. isPublic!! holds because bit 2 is cleared only
        // after a non-null value is stored. Example: {"name":"Rock"} leaves mask0 at -1, so the
        // constructor below gives description null and isPublic true.
        if (mask0 == 0xFFFFFFF9.toInt()) {
            return PlaylistRequest(
                name = name ?: throw Util.missingProperty("name", "name", reader),
                description = description,
                isPublic = isPublic!!,
            )
        }

        // The parameter types mirror the constructor, with an Int mask and a marker appended. The
        // constructor is cached in constructorRef after the first lookup.
        val localConstructor: Constructor<PlaylistRequest> =
            constructorRef ?: PlaylistRequest::class.java.getDeclaredConstructor(
                String::class.java,
                String::class.java,
                Boolean::class.javaPrimitiveType,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        // A missing name throws here, before newInstance runs.
        return localConstructor.newInstance(
            name ?: throw Util.missingProperty("name", "name", reader), // 0
            description,                            // 1
            isPublic,                               // 2
            mask0,                                 // mask0
            null // DefaultConstructorMarker
        )
    }

    override fun toJson(writer: JsonWriter, value_: PlaylistRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, value_.name)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("is_public")
        booleanAdapter.toJson(writer, value_.isPublic)
        writer.endObject()
    }
}
