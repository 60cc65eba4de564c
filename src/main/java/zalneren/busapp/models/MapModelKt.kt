package zalneren.busapp.models

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

private val log: DBLog = LogConfig.GET_LOG(MapModel::class.qualifiedName!!) ?: NoOpLog

/**
 * Throws if the fragment is not attached, because context is null then.
 */
fun Fragment.mapModel(): MapModel =
  ViewModelProvider(this, MapModelFactory(context!!))[MapModel::class.java]
