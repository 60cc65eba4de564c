package zalneren.busapp.ui

import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

/**
 * The logger falls back to NoOpLog when LogConfig supplies none.
 */
internal val log: DBLog = LogConfig.GET_LOG(DeparturesPagerAdapter::class.qualifiedName!!) ?: NoOpLog
