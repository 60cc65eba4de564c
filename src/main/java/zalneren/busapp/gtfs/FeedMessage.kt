/*
 * Serializable feed message that pairs one header with its list of entities.
 */
package zalneren.busapp.gtfs

import kotlinx.serialization.Serializable

@Serializable
data class FeedMessage(
  val header: FeedHeader,
  val entity: List<FeedEntity>
) {
  companion object {
    /**
     * An empty message whose header has timestamp -1.
     */
    val NO_MESSAGE = FeedMessage(
      FeedHeader.NO_HEADER,
      emptyList<FeedEntity>()
    )
  }
}
