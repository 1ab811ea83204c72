/*
 * Reads and writes CommentRequest as a single-key JSON object {"body": ...}, with the string
 * handled by a Moshi String adapter. Reading ignores any other keys and rejects a body that is
 * null or absent.
 */
package best.vanish.music.data.remote

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CommentRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CommentRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("body")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "body")

  override fun toString(): String = buildString(36) {
      append("GeneratedJsonAdapter(").append("CommentRequest").append(')') }

  override fun fromJson(reader: JsonReader): CommentRequest {
    var body: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A body that is present but null fails here; an absent one fails after endObject through
        // missingProperty.
        0 -> body = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("body", "body",
            reader)
        -1 -> {
          // Unknown keys are consumed together with their values, so the loop stays aligned on the
          // next name.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CommentRequest(
        body = body ?: throw Util.missingProperty("body", "body", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CommentRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("body")
    stringAdapter.toJson(writer, value_.body)
    writer.endObject()
  }
}
