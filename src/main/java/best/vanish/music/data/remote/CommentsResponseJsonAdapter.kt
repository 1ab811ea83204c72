/*
 * Converts CommentsResponse to and from JSON with the keys "ok", "comments", "comment" and
 * "error", taking each value's adapter from the supplied Moshi. fromJson records in mask0 which
 * fields that have defaults were read. It builds the object directly when all three were present,
 * or otherwise through a cached reflective default-argument constructor. toJson writes all four
 * keys in a fixed order.
 */
package best.vanish.music.data.remote

import best.vanish.music.domain.model.Comment
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CommentsResponseJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CommentsResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("ok", "comments", "comment",
      "error")

  private val booleanAdapter: JsonAdapter<Boolean> =
      moshi.adapter(Boolean::class.java, emptySet(), "ok")

  /**
   * Types.newParameterizedType keeps the Comment element type, which List::class.java alone would
   * not carry.
   */
  private val listOfCommentAdapter: JsonAdapter<List<Comment>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Comment::class.java), emptySet(),
      "comments")

  private val nullableCommentAdapter: JsonAdapter<Comment?> =
      moshi.adapter(Comment::class.java, emptySet(), "comment")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "error")

  @Volatile
  private var constructorRef: Constructor<CommentsResponse>? = null

  override fun toString(): String = buildString(38) {
      append("GeneratedJsonAdapter(").append("CommentsResponse").append(')') }

  override fun fromJson(reader: JsonReader): CommentsResponse {
    var ok: Boolean? = null
    var comments: List<Comment>? = null
    var comment: Comment? = null
    var error: String? = null
    // Bits 0x2, 0x4 and 0x8 stand for comments, comment and error, the three parameters with
    // defaults; a set bit tells the default-argument constructor to use the default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> ok = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ok", "ok", reader)
        1 -> {
          // comments has a default but a non-nullable type, so an explicit JSON null is rejected
          // rather than replaced by the empty list.
          comments = listOfCommentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("comments",
              "comments", reader)
          mask0 = mask0 and (0x2).inv()
        }
        2 -> {
          comment = nullableCommentAdapter.fromJson(reader)
          mask0 = mask0 and (0x4).inv()
        }
        3 -> {
          error = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (0x8).inv()
        }
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xfffffff1 is -1 with bits 0x2, 0x4 and 0x8 cleared, reached only when all three optional
    // keys were present; for example {"ok":true,"comments":[]} leaves mask0 at 0xfffffffd, and the
    // reflective path fills in comment and error.
    if (mask0 == 0xfffffff1.toInt()) {
      return CommentsResponse(
        ok = ok ?: throw Util.missingProperty("ok", "ok", reader),
        comments = comments as List<Comment>,
        comment = comment,
        error = error
      )
    } else {
      val localConstructor: Constructor<CommentsResponse> = this.constructorRef ?:
          CommentsResponse::class.java.getDeclaredConstructor(Boolean::class.javaPrimitiveType,
          List::class.java, Comment::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The trailing mask0 and null fill the default-argument constructor's Int bitmask and marker
      // parameters.
      return localConstructor.newInstance(
        ok ?: throw Util.missingProperty("ok", "ok", reader),
        comments,
        comment,
        error,
        mask0,
        null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CommentsResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("ok")
    booleanAdapter.toJson(writer, value_.ok)
    writer.name("comments")
    listOfCommentAdapter.toJson(writer, value_.comments)
    writer.name("comment")
    nullableCommentAdapter.toJson(writer, value_.comment)
    writer.name("error")
    nullableStringAdapter.toJson(writer, value_.error)
    writer.endObject()
  }
}
