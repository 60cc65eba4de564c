package zalneren.busapp.activities

import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

/**
 * Falls back to NoOpLog when GET_LOG returns null.
 */
private val log: DBLog = LogConfig.GET_LOG(MapActivity::class.qualifiedName!!) ?: NoOpLog
