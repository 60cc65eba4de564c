/*
 * Builds the app's navigation graph in code, using plain integer ids for the graph and its
 * destinations. NavGraph holds those ids and the argument key. createBusAppNavGraph registers one
 * fragment destination per id. Callers such as MainActivity navigate by the same ids and pass the
 * stop code under args.stop_code.
 */
package zalneren.busapp

import android.content.Context
import androidx.navigation.NavController
import androidx.navigation.NavType
import androidx.navigation.createGraph
import androidx.navigation.fragment.fragment
import zalneren.busapp.common.R
import zalneren.busapp.ui.DeparturesFragment
import zalneren.busapp.ui.MapFragment
import zalneren.busapp.ui.SettingsFragment
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

/**
 * Ids of the navigation graph and its destinations (see createBusAppNavGraph).
 */
object NavGraph {
  const val id = 1

  /**
   * The destination ids must differ from one another, because navigate looks a destination up by
   * its number.
   */
  object dest {
    const val map_fragment = 2
    const val departures = 3
    const val settings = 4
  }

  object args {
    const val stop_code = "stopCode"
  }
}

@Suppress("UNUSED_VARIABLE")
private val log: DBLog = LogConfig.GET_LOG(NavGraph::class.qualifiedName!!) ?: NoOpLog

/**
 * The app's screens: the map (optionally centred on the stop "stopCode"), the departures pager
 * opened at "stopCode", and the settings.
 */
fun createBusAppNavGraph(
  navController: NavController,
  context: Context,
  startDestination: Int
): androidx.navigation.NavGraph =
  navController.createGraph(NavGraph.id, startDestination) {
    fragment<MapFragment>(NavGraph.dest.map_fragment) {
      label = context.getString(R.string.lbl_map)
      // Nullable with a null default, so the map can be opened without a stop and fall back to its
      // saved position.
      argument(NavGraph.args.stop_code) {
        type = NavType.StringType
        nullable = true
        defaultValue = null
      }
    }
    fragment<DeparturesFragment>(NavGraph.dest.departures) {
      label = context.getString(R.string.lbl_departures)
      // There is no default here, so a navigate to departures passes stopCode in its bundle, as
      // MainActivity does.
      argument(NavGraph.args.stop_code) { type = NavType.StringType }
    }
    fragment<SettingsFragment>(NavGraph.dest.settings) {
      label = context.getString(R.string.lbl_settings)
    }
  }
