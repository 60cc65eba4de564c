/*
 * Hosts every screen in one nav host and implements MainActivityInterface, so fragments can ask it
 * to open departures, the map or a web page. onCreate installs the code-built graph starting at
 * the map, ties the action bar to the nav controller, and shows each appModel error as a Snackbar.
 * A stop code arriving in the launch intent or a later intent waits until the stop list has
 * loaded, is looked up, is added to the favourites, and then opens on the departures screen.
 */
package zalneren.busapp.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import zalneren.busapp.MainActivityInterface
import zalneren.busapp.NavGraph
import zalneren.busapp.R
import zalneren.busapp.createBusAppNavGraph
import zalneren.busapp.data.toFavouriteStop
import zalneren.busapp.databinding.ActivityMainBinding
import zalneren.busapp.models.AppModel
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

/**
 * The launcher: the map, the favourite stops' departures and the settings, in one nav host.
 */
class MainActivity : AppCompatActivity(), MainActivityInterface {

  /**
   * Activity-scoped, so fragments using activityViewModels get this same instance.
   */
  override val appModel: AppModel by viewModels()

  override val context: Context
    get() = this

  private lateinit var binding: ActivityMainBinding

  /**
   * Looked up on each access, so it can only be used after setContentView has put the nav host
   * into the layout.
   */
  private val navController: NavController
    get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = ActivityMainBinding.inflate(layoutInflater)
    setContentView(binding.root)
    setSupportActionBar(binding.toolbar)

    navController.apply {
      // The graph must be set before anything navigates, including the showStopOf call at the end
      // of onCreate.
      graph = createBusAppNavGraph(this, this@MainActivity, NavGraph.dest.map_fragment)
      setupActionBarWithNavController(this)
    }

    // Null means the error was cleared, so it is filtered out; because a StateFlow conflates, only
    // the latest message is shown.
    lifecycleScope.launchWhenStarted {
      appModel.errorMessage.filterNotNull().collect {
        Snackbar.make(binding.root, it, Snackbar.LENGTH_LONG).show()
      }
    }

    // Only on a fresh start: after recreation the nav controller restores its own back stack, so
    // handling the same intent again would navigate a second time.
    if (savedInstanceState == null) showStopOf(intent)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    showStopOf(intent)
  }

  /**
   * A shortcut's intent carries the stop code in the extra "code".
   */
  private fun showStopOf(intent: Intent?) {
    // A missing intent or an intent without the extra does nothing.
    intent?.getStringExtra("code")?.let { addToHistoryAndShowDepartures(it) }
  }

  override fun addToHistoryAndShowDepartures(code: String?) {
    lifecycleScope.launch {
      // the stop list may still be loading on a fresh install
      appModel.stops.first { it.isNotEmpty() }
      // A null code is treated like an unknown one and ends in the "not found" message.
      val stop = code?.let { appModel.getStopByCode(it) }
      if (stop == null) {
        appModel.errorMessage.value = "Stop $code not found"
        return@launch
      }
      // The favourite is saved in the model's own coroutine and is not awaited before navigating.
      appModel.addFavouriteStop(stop.toFavouriteStop())
      navController.navigate(NavGraph.dest.departures, bundleOf(NavGraph.args.stop_code to stop.code))
    }
  }

  override fun showMap(stopCode: String?) {
    navController.navigate(NavGraph.dest.map_fragment, bundleOf(NavGraph.args.stop_code to stopCode))
  }

  override fun showURL(url: String) {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.main_activity, menu)
    return true
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
    R.id.action_settings -> {
      navController.navigate(NavGraph.dest.settings)
      true
    }

    else -> super.onOptionsItemSelected(item)
  }

  /**
   * Falls back to the default handling when the nav controller has nothing to pop.
   */
  override fun onSupportNavigateUp() = navController.navigateUp() || super.onSupportNavigateUp()
}

private val log: DBLog = LogConfig.GET_LOG(MainActivity::class.qualifiedName!!) ?: NoOpLog

/**
 * The receiver must be an AppCompatActivity whose layout contains R.id.toolbar; otherwise the cast
 * or the findViewById call throws.
 */
fun Activity.displayToolbar(visible: Boolean) {
  val activity = this as AppCompatActivity
  if (visible) {
    activity.findViewById<View>(R.id.toolbar).visibility = View.VISIBLE
  } else {
    activity.findViewById<View>(R.id.toolbar).visibility = View.GONE
  }
}
