package zalneren.busapp.models

import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

/**
 * Falls back to a no-op logger when logging gives no logger for this class.
 */
private val log: DBLog = LogConfig.GET_LOG(DeparturesViewType::class.qualifiedName!!) ?: NoOpLog
