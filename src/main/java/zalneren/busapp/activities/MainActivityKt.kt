package zalneren.busapp.activities

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import zalneren.busapp.R
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

private val log: DBLog = LogConfig.GET_LOG(MainActivity::class.qualifiedName!!) ?: NoOpLog

/**
 * The cast throws ClassCastException for any Activity that is not an AppCompatActivity.
 */
fun Activity.displayToolbar(visible: Boolean) {
  val activity = this as AppCompatActivity
  if (visible) {
    // Requires a view with id toolbar in the current layout; findViewById returns null otherwise.
    activity.findViewById<View>(R.id.toolbar).visibility = View.VISIBLE
  } else {
    activity.findViewById<View>(R.id.toolbar).visibility = View.GONE
  }
}
