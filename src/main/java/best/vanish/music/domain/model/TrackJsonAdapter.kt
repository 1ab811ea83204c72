/*
 * Reads and writes Track objects as JSON objects keyed by the snake_case names in options.
 * fromJson walks the object once. It stores each recognised value in a local and clears a bit of
 * mask0 for each defaulted parameter it reads, and it skips unknown keys. If every defaulted key
 * arrived, it calls the Track constructor directly; otherwise it passes the mask to a defaults
 * constructor found by reflection and cached in constructorRef. toJson writes the fields back
 * under the same names.
 */
package best.vanish.music.domain.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class TrackJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Track>() {
  /**
   * A name's position in this list is the index that selectName returns, so the when branches in
   * fromJson must keep the same order.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "id",
      "title",
      "artist",
      "album",
      "genre",
      "description",
      "audio_url",
      "cover_url",
      "page_url",
      "play_count",
      "like_count",
      "comment_count",
      "username",
      "is_liked",
  )

  /**
   * One Long adapter serves id and all three counts; the String adapter is used only for non-null
   * properties, and the nullable one for the optional strings.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "id")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "title")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "artist")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isLiked")

  @Volatile
  private var constructorRef: Constructor<Track>? = null

  /**
   * Capacity 27 is the exact length of GeneratedJsonAdapter(Track).
   */
  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Track").append(')') }

  override fun fromJson(reader: JsonReader): Track {
    var id: Long? = null
    var title: String? = null
    var artist: String? = null
    var album: String? = null
    var genre: String? = null
    var description: String? = null
    var audioUrl: String? = null
    var coverUrl: String? = null
    var pageUrl: String? = null
    // The counts and isLiked start at their Track defaults, so the !! assertions on the
    // direct-constructor path never see null.
    var playCount: Long? = 0L
    var likeCount: Long? = 0L
    var commentCount: Long? = 0L
    var username: String? = null
    var isLiked: Boolean? = false
    // Starts with all bits set; reading a defaulted key clears bit (1 shl its position among the
    // constructor parameters).
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null for a non-null property throws here, while a missing key is
          // caught later by missingProperty.
          id = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("id", "id", reader)
        }
        1 -> {
          title = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("title", "title", reader)
        }
        2 -> {
          artist = nullableStringAdapter.fromJson(reader)
          // The bit is cleared even when the value read is null, so an explicit null counts as
          // supplied rather than defaulted.
          mask0 = mask0 and (4.inv())
        }
        3 -> {
          album = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (8.inv())
        }
        4 -> {
          genre = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (16.inv())
        }
        5 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (32.inv())
        }
        6 -> {
          audioUrl = stringAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("audioUrl", "audio_url", reader)
        }
        7 -> {
          coverUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (128.inv())
        }
        8 -> {
          pageUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (256.inv())
        }
        9 -> {
          playCount = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("playCount", "play_count", reader)
          mask0 = mask0 and (512.inv())
        }
        10 -> {
          likeCount = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("likeCount", "like_count", reader)
          mask0 = mask0 and (1024.inv())
        }
        11 -> {
          commentCount = longAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("commentCount", "comment_count", reader)
          mask0 = mask0 and (2048.inv())
        }
        12 -> {
          username = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and (4096.inv())
        }
        13 -> {
          isLiked = booleanAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("isLiked", "is_liked", reader)
          mask0 = mask0 and (8192.inv())
        }
        else -> {
        }
      }
    }
    reader.endObject()
    // -16317 is -1 with bits 4+8+16+32+128+256+512+1024+2048+4096+8192 (sum 16316) cleared, which
    // happens only when every defaulted key was present. For example, if only artist is absent,
    // mask0 is -16313 and the reflective branch runs.
    if (mask0 == -16317) {
      @Suppress("UNCHECKED_CAST")
      return Track(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          title = title ?: throw Util.missingProperty("title", "title", reader),
          audioUrl = audioUrl ?: throw Util.missingProperty("audioUrl", "audio_url", reader),
          playCount = playCount!!,
          likeCount = likeCount!!,
          commentCount = commentCount!!,
          isLiked = isLiked!!,
          artist = artist,
          album = album,
          genre = genre,
          description = description,
          coverUrl = coverUrl,
          pageUrl = pageUrl,
          username = username,
      )
    } else {
      // Parameter types mirror Track's declared parameters in order, followed by the int mask and
      // the marker type that Kotlin appends to its defaults constructor.
      val localConstructor: Constructor<Track> = this.constructorRef
          ?: Track::class.java.getDeclaredConstructor(
          Long::class.javaPrimitiveType,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          String::class.java,
          Long::class.javaPrimitiveType,
          Long::class.javaPrimitiveType,
          Long::class.javaPrimitiveType,
          String::class.java,
          Boolean::class.javaPrimitiveType,
          Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER,
      ).also {
          this.constructorRef = it }
      // Arguments follow declaration order. Bits still set in mask0 mark the parameters the
      // constructor fills with their defaults, and the trailing null occupies the marker slot.
      @Suppress("UNCHECKED_CAST")
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          title ?: throw Util.missingProperty("title", "title", reader),
          artist,
          album,
          genre,
          description,
          audioUrl ?: throw Util.missingProperty("audioUrl", "audio_url", reader),
          coverUrl,
          pageUrl,
          playCount,
          likeCount,
          commentCount,
          username,
          isLiked,
          mask0,
          null,
      )
    }
  }

  /**
   * Keys are written in the same order as options; a null Track is refused rather than written as
   * JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: Track?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value_.id)
    writer.name("title")
    stringAdapter.toJson(writer, value_.title)
    writer.name("artist")
    nullableStringAdapter.toJson(writer, value_.artist)
    writer.name("album")
    nullableStringAdapter.toJson(writer, value_.album)
    writer.name("genre")
    nullableStringAdapter.toJson(writer, value_.genre)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value_.description)
    writer.name("audio_url")
    stringAdapter.toJson(writer, value_.audioUrl)
    writer.name("cover_url")
    nullableStringAdapter.toJson(writer, value_.coverUrl)
    writer.name("page_url")
    nullableStringAdapter.toJson(writer, value_.pageUrl)
    writer.name("play_count")
    longAdapter.toJson(writer, value_.playCount)
    writer.name("like_count")
    longAdapter.toJson(writer, value_.likeCount)
    writer.name("comment_count")
    longAdapter.toJson(writer, value_.commentCount)
    writer.name("username")
    nullableStringAdapter.toJson(writer, value_.username)
    writer.name("is_liked")
    booleanAdapter.toJson(writer, value_.isLiked)
    writer.endObject()
  }
}
