/*
 * Serializable vehicle position whose only field is a String id.
 */
package zalneren.busapp.gtfs.rt

import kotlinx.serialization.Serializable

@Serializable
data class VehiclePosition(
    val id: String,
)
