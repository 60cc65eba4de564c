/*
 * Serializable trip update: a Long timestamp plus one StopTimeUpdate, serialized under the name
 * stop_time_update.
 */
package zalneren.busapp.gtfs.rt

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TripUpdate(
    val timestamp: Long,
    @SerialName("stop_time_update")
    val stopTimeUpdate: StopTimeUpdate
)
