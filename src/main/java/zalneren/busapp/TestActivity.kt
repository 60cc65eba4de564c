/*
 * Lets the user run searches from a text field through the shared AppModel, and logs the first ten
 * entries of each result list the model emits while the screen is started.
 */
package zalneren.busapp

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import zalneren.busapp.databinding.ActivityTestBinding
import zalneren.busapp.models.AppModel
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

class TestActivity : AppCompatActivity() {
  val model: AppModel by viewModels()

  override fun onCreate(savedInstanceState: Bundle?) {
    // Set before super.onCreate so that views inflated afterwards use this theme.
    setTheme(R.style.AppTheme_NoActionBar)
    super.onCreate(savedInstanceState)
    log.info("onCreate()")

    with(ActivityTestBinding.inflate(layoutInflater)) {

      setContentView(root)
      setSupportActionBar(toolbar)

      btnTest1.setOnClickListener {

        // Null text skips the search.
        searchText.text?.toString()?.let {
          log.trace("searching with $it")
          model.performSearch(it)
        }

      }

      // Collection suspends while the screen is below the started state and resumes when it starts
      // again.
      lifecycleScope.launchWhenStarted {
        model.results.collect {
          it.take(10).forEach { result ->
            log.debug("result: $result")
          }
        }
      }
    }
  }
}

private val log: DBLog = LogConfig.GET_LOG(TestActivity::class.qualifiedName!!) ?: NoOpLog
