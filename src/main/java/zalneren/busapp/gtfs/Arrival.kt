/*
 * Holds one arrival's integer delay and time string, serializable with kotlinx.serialization.
 */
package zalneren.busapp.gtfs

import kotlinx.serialization.Serializable

@Serializable
data class Arrival(val delay: Int, val time: String)
