/*
 * Converts BasicResponse objects to and from JSON objects with the keys "ok" and "error", taking
 * each value's adapter from the supplied Moshi. Reading accepts keys in any order and skips
 * unknown ones. It then uses the primary constructor if "error" was seen, or otherwise a cached
 * reflective default-argument constructor. Writing emits both keys in a fixed order.
 */
package best.vanish.music.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class BasicResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<BasicResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "error")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "ok")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "error")

  @Volatile
  private var constructorRef: Constructor<BasicResponse>? = null

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("BasicResponse").append(')') }

  override fun fromJson(reader: JsonReader): BasicResponse {
    var ok: Boolean? = null
    var error: String? = null
    // Each set bit marks a parameter that was not read and should take its Kotlin default; 0x2 is
    // the bit for error, the second constructor parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        1 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x2).inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffffd is -1 with only bit 0x2 cleared, so this matches exactly when "error" appeared in
    // the JSON, even as null; {"ok":true} leaves mask0 at -1 and takes the reflective path.
    if (mask0 == 0xfffffffd.toInt()) {
      return BasicResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        error = error
      )
    } else {
      // The constructor is looked up once and cached in the volatile field; concurrent first calls
      // may each look it up, which only repeats the work.
      val localConstructor: Constructor<BasicResponse> = this.constructorRef ?:
          BasicResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
          this.constructorRef = it }
      return localConstructor.newInstance(
        ok ?: throw Util.missingProperty("ok", "ok", reader),
        error,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: BasicResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
