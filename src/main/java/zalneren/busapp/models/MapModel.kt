/*
 * Reads and writes the map's saved camera position in the app preferences. mapPrefs streams the
 * stored map settings, and saveLocation replaces only their location. The Fragment.mapModel
 * extension builds the model through MapModelFactory, so it is given the application context.
 */
package zalneren.busapp.models

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import zalneren.busapp.data.AppPrefs
import zalneren.busapp.data.appPrefs
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

/**
 * The map's saved state in the app prefs.
 */
class MapModel(private val context: Context) : ViewModel() {
  val mapPrefs: Flow<AppPrefs.MapPrefs> = context.appPrefs.prefs().map { it.mapPrefs }

  /**
   * Saved outside viewModelScope, so a save made as the screen closes is not cancelled with it.
   */
  @OptIn(DelicateCoroutinesApi::class)
  fun saveLocation(location: AppPrefs.MapPrefs.MapLocation) {
    GlobalScope.launch {
      // Copies both prefs and mapPrefs, so only location changes and every other saved setting is
      // kept.
      context.appPrefs.update { it.copy(mapPrefs = it.mapPrefs.copy(location = location)) }
    }
  }
}

class MapModelFactory(private val context: Context) : ViewModelProvider.Factory {
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T = MapModel(context.applicationContext) as T
}

private val log: DBLog = LogConfig.GET_LOG(MapModel::class.qualifiedName!!) ?: NoOpLog

fun Fragment.mapModel(): MapModel =
  ViewModelProvider(this, MapModelFactory(context!!))[MapModel::class.java]
