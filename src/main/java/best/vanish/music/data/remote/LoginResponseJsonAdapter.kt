/*
 * Reads and writes LoginResponse as a JSON object with the keys ok, token, user and error, passing
 * each value to an adapter taken from the given Moshi instance. fromJson accepts the keys in any
 * order and records in a bit mask which of token, user and error appeared. It calls the
 * constructor directly when all three were present, and otherwise goes through a reflected
 * defaults constructor that fills in the missing ones. toJson writes all four keys in a fixed
 * order.
 */
package best.vanish.music.data.remote

import best.vanish.music.domain.model.User
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class LoginResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<LoginResponse>() {
    /**
     * The index order here matches the when branches in fromJson: ok is 0, token 1, user 2, error
     * 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ok", "token", "user", "error")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "ok")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "token")

    private val nullableUserAdapter: JsonAdapter<User?> =
        moshi.adapter(User::class.java, emptySet(), "user")

    /**
     * This is looked up on the first read that lacks token, user or error, then reused. Concurrent
     * first reads may each look it up, and each stores the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<LoginResponse>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("LoginResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): LoginResponse {
        var okValue: Boolean? = null
        var token: String? = null
        var user: User? = null
        var error: String? = null

        // All bits start set, and branch n clears bit n. A bit left set tells the defaults
        // constructor to use that parameter's declared default.
        var mask0 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Keys that are not in options are skipped together with their values.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    // A null ok is rejected. If a key repeats, the later value overwrites the
                    // earlier one and the mask bit stays cleared.
                    okValue = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "ok",
                        "ok",
                        reader
                    )
                }

                1 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFD.toInt()
                }

                2 -> {
                    user = nullableUserAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFFB.toInt()
                }

                3 -> {
                    error = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xFFFFFFF7.toInt()
                }
            }
        }
        reader.endObject()

        // 0xFFFFFFF1 differs from -1 only in bits 1, 2 and 3. For example, a body with only ok and
        // token leaves 0xFFFFFFFD and takes the reflection path.
        if (mask0 == 0xFFFFFFF1.toInt()) {
            return LoginResponse(
                ok = okValue ?: throw Util.missingProperty("ok", "ok", reader),
                token = token,
                user = user,
                error = error,
            )
        }

        val localConstructor: Constructor<LoginResponse> =
            constructorRef ?: LoginResponse::class.java.getDeclaredConstructor(
                Boolean::class.javaPrimitiveType,
                String::class.java,
                User::class.java,
                String::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { constructorRef = it }
        // ok is required on both paths. The mask comes last, followed by the empty marker slot.
        return localConstructor.newInstance(
            okValue ?: throw Util.missingProperty("ok", "ok", reader), // 0
            token,                                  // 1
            user,                                  // 2
            error,                                 // 3
            mask0,                                 // mask0
            null // DefaultConstructorMarker
        )
    }

    override fun toJson(writer: JsonWriter, value_: LoginResponse?) {
        // Null input throws. Whether null token, user or error values reach the output depends on
        // the writer's serializeNulls setting.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("ok")
        booleanAdapter.toJson(writer, value_.ok)
        writer.name("token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.name("user")
        nullableUserAdapter.toJson(writer, value_.user)
        writer.name("error")
        nullableStringAdapter.toJson(writer, value_.error)
        writer.endObject()
    }
}
