package zalneren.busapp

import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

/**
 * Falls back to NoOpLog when GET_LOG returns null, so logging calls never need a null check.
 */
internal val log: DBLog = LogConfig.GET_LOG(TestActivity::class.qualifiedName!!) ?: NoOpLog
