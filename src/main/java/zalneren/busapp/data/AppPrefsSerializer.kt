/*
 * Lets DataStore persist AppPrefs as protobuf bytes: reading decodes the whole stream at once, and
 * writing encodes the whole value.
 */
package zalneren.busapp.data

import androidx.datastore.core.Serializer
import kotlinx.serialization.protobuf.ProtoBuf
import java.io.InputStream
import java.io.OutputStream

internal object AppPrefsSerializer : Serializer<AppPrefs> {

  /**
   * DataStore returns this when nothing has been stored yet.
   */
  override val defaultValue: AppPrefs = AppPrefs.DEFAULT

  @Suppress("EXPERIMENTAL_API_USAGE")
  override suspend fun readFrom(input: InputStream): AppPrefs {
    // readBytes loads the entire stream into memory before decoding.
    return ProtoBuf
      .decodeFromByteArray(AppPrefs.serializer(), input.readBytes())
  }

  @Suppress("EXPERIMENTAL_API_USAGE")
  override suspend fun writeTo(t: AppPrefs, output: OutputStream) {
    output.write(ProtoBuf.encodeToByteArray(AppPrefs.serializer(), t))
  }
}
