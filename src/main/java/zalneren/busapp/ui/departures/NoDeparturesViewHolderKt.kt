@file:JvmName("NoDeparturesViewHolderKt")

package zalneren.busapp.ui.departures

import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

/**
 * File-level logger for NoDeparturesViewHolder, falling back to NoOpLog.
 */
private val log: DBLog = LogConfig.GET_LOG(NoDeparturesViewHolder::class.qualifiedName!!) ?: NoOpLog
