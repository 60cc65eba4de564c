@file:JvmName("NavGraphKt")

package zalneren.busapp

import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

/**
 * Falls back to NoOpLog when GET_LOG yields null, so logging calls never need a null check.
 */
@Suppress("UNUSED_VARIABLE")
private val log: DBLog = LogConfig.GET_LOG(NavGraph::class.qualifiedName!!) ?: NoOpLog
