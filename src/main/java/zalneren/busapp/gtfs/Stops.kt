/*
 * Holds one compile-time constant naming the stops table.
 */
package zalneren.busapp.gtfs

const val TABLE_NAME_STOP = "t_stops"
