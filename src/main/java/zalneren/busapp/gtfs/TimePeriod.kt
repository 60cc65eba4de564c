/*
 * Serializable start and end pair of Long values; nothing checks that start precedes end.
 */
package zalneren.busapp.gtfs

import kotlinx.serialization.Serializable

@Serializable
data class TimePeriod(
    val start: Long,
    val end: Long
)
