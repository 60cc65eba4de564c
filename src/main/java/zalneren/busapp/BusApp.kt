/*
 * Configures logging when the companion object is first loaded, and in debug builds writes a
 * sample message at each log level when the app starts. The companion's init block runs before
 * `log` is set, so `log` is fetched from the GET_LOG installed there, falling back to NoOpLog on
 * null.
 */
package zalneren.busapp

import androidx.multidex.MultiDexApplication
import zalneren.logging.AndroidLog
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

class BusApp : MultiDexApplication() {

  override fun onCreate() {
    super.onCreate()

    if (BuildConfig.DEBUG) {
      log.apply {
        trace("created busapp")
        debug("created busapp")
        info("created busapp")
        warn("created busapp")
        dwarn("d_warn works")
        error("created busapp", Exception("Demo stacktrace"))
      }
    }
  }

  companion object {
    init {
      val androidLog = AndroidLog("BUSSTOPPA")
      LogConfig.apply {
        DEBUG = BuildConfig.DEBUG
        // Release builds use INFO as the minimum level, while debug builds leave it null.
        MIN_LOG_LEVEL = if (!BuildConfig.DEBUG) DBLog.Level.INFO else null
        // every tag shares the one android logger
        GET_LOG = { androidLog }
        DETAILED = true
        COLOURED = BuildConfig.DEBUG
      }
    }

    val log: DBLog = LogConfig.GET_LOG(BusApp::class.qualifiedName!!) ?: NoOpLog
  }
}
