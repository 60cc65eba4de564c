/*
 * Hosts the app's navigation: binds the main layout, installs its toolbar as the action bar, then
 * builds the bus-app navigation graph starting at the map destination and links the action bar's
 * title and up button to it.
 */
package zalneren.busapp.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupActionBarWithNavController
import zalneren.busapp.NavGraph
import zalneren.busapp.R
import zalneren.busapp.createBusAppNavGraph
import zalneren.busapp.databinding.ActivityMainBinding
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

class MapActivity : AppCompatActivity() {

  private lateinit var binding: ActivityMainBinding

  /**
   * Looked up on every access; the cast throws if the container does not hold a NavHostFragment.
   */
  protected val navHostFragment: NavHostFragment
    get() = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

  private val navController: NavController
    get() = navHostFragment.navController


  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.map_activity_layout)

    binding = ActivityMainBinding.inflate(layoutInflater)
    setContentView(binding.root)

    setSupportActionBar(binding.toolbar)

    navHostFragment.navController.apply {
      val graph = createBusAppNavGraph(this, this@MapActivity,
          NavGraph.dest.map_fragment)

      // The graph is set before setupActionBarWithNavController, which reads it together with the
      // action bar installed above.
      setGraph(graph)
      setupActionBarWithNavController(this)
    }
  }

}

private val log: DBLog = LogConfig.GET_LOG(MapActivity::class.qualifiedName!!) ?: NoOpLog
