package zalneren.busapp.gtfs

import kotlinx.serialization.Serializable
import zalneren.busapp.gtfs.rt.Alert

/**
 * A GTFS-RT feed entity; alert defaults to null when the serialized entity has none.
 */
@Serializable
data class FeedEntity(
  val id: String,
  val alert: Alert? = null
)
