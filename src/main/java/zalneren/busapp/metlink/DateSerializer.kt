/*
 * Converts nullable java.util.Date values to and from strings for kotlinx.serialization, using one
 * shared Joda pattern in both directions. A null Date is written as null, and a null or empty
 * string reads back as null.
 */
package zalneren.busapp.metlink

import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

class DateSerializer : KSerializer<Date?> {
  override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Date", PrimitiveKind.STRING)
  override fun serialize(encoder: Encoder, value: Date?) {
    if (value != null) {
      // The formatter has no zone set, so this prints in Joda's default zone, with Z giving the
      // offset without a colon, e.g. 2020-01-02T03:04:05+1300.
      val s: String = fmt.print(value.time)
      encoder.encodeString(s)
    } else {
      encoder.encodeNull()
    }
  }

  override fun deserialize(decoder: Decoder): Date? {
    // Decoding through the nullable String serializer lets an explicit null come back as null
    // instead of failing.
    val s = stringSerializer.deserialize(decoder)
    // An empty string is also treated as null because parseDateTime would reject it.
    return if (s == null || s.isEmpty()) {
      null
    } else {
      fmt.parseDateTime(s).toDate()
    }
  }

  companion object {
    private val fmt: DateTimeFormatter =
      DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ssZ")
    private val stringSerializer = String.serializer().nullable
  }
}
