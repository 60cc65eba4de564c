/*
 * Turns Favourites into ProtoBuf bytes for DataStore and back, reading the whole stream into
 * memory before decoding.
 */
package zalneren.busapp.data

import androidx.datastore.core.Serializer
import kotlinx.serialization.decodeFromByteArray
import kotlinx.serialization.encodeToByteArray
import kotlinx.serialization.protobuf.ProtoBuf
import java.io.InputStream
import java.io.OutputStream

/**
 * Stores the favourites in a protobuf encoded file
 */
internal object FavouritesSerializer : Serializer<Favourites> {

  /**
   * DataStore uses this when no file exists yet, so readers start with an empty list of stops.
   */
  override val defaultValue = Favourites(emptyList())

  override suspend fun readFrom(input: InputStream): Favourites {
    val bytes = input.readBytes()
    return ProtoBuf.decodeFromByteArray(bytes)
  }

  override suspend fun writeTo(t: Favourites, output: OutputStream) {
    output.write(ProtoBuf.encodeToByteArray(t))
  }
}
