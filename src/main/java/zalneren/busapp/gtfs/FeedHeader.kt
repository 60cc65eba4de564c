/*
 * Serializable feed header holding a timestamp, a version and an incrementality value.
 */
package zalneren.busapp.gtfs

import kotlinx.serialization.Serializable

@Serializable
data class FeedHeader(
  val timestamp: Long,
  val gtfs_realtime_version: String = "2.0",
  val incrementality: Int = 0,
) {
  companion object {
    /**
     * A timestamp of -1 marks that no header is present.
     */
    val NO_HEADER = FeedHeader(timestamp = -1)
  }
}
