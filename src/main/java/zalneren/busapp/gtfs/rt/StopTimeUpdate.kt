/*
 * Serializable record of one stop's sequence number, stop ID and Arrival; only stopSequence gets a
 * different serialized name.
 */
package zalneren.busapp.gtfs.rt

import zalneren.busapp.gtfs.Arrival
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class StopTimeUpdate(
    @SerialName("stop_sequence")
    val stopSequence: Int,
    val stopID: String,
    val arrival: Arrival
)
