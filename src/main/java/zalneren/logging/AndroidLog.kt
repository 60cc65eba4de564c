/*
 * Sends log entries to the Android system log, choosing the android.util.Log call that matches
 * each DBLog level.
 */
package zalneren.logging

import android.util.Log

class AndroidLog(override var logName: String) : DBLog {
  override fun writeLogNative(name: String, level: DBLog.Level, msg: CharSequence?, error: Throwable?) {
    // Levels other than these five produce no output.
    when (level) {
      DBLog.Level.TRACE -> Log.v(name, "$msg", error)
      DBLog.Level.DEBUG -> Log.d(name, "$msg", error)
      DBLog.Level.INFO -> Log.i(name, "$msg", error)
      DBLog.Level.WARN -> Log.w(name, "$msg", error)
      DBLog.Level.ERROR -> Log.e(name, "$msg", error)
      else -> {
      }
    }
  }


}
