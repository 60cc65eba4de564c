package zalneren.busapp.data

import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

/**
 * Falls back to a log that discards output when no logger is configured.
 */
private val log: DBLog = LogConfig.GET_LOG(BusStopDAO::class.qualifiedName!!) ?: NoOpLog
