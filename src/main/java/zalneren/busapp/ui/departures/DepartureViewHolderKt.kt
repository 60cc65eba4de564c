@file:JvmName("DepartureViewHolderKt")

package zalneren.busapp.ui.departures

import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

/**
 * File-level logger for DepartureViewHolder; NoOpLog is used when no logger is configured.
 */
private val log: DBLog = LogConfig.GET_LOG(DepartureViewHolder::class.qualifiedName!!) ?: NoOpLog
