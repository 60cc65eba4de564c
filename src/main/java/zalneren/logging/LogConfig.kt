package zalneren.logging

/**
 * Process-wide logging settings, set by the app at start (or by configure).
 */
object LogConfig {
  var DEBUG = false

  /**
   * Levels below this are dropped; null lets every level through.
   */
  var MIN_LOG_LEVEL: DBLog.Level? = null

  /**
   * The default ignores the name and hands out defaultLog, which may still be null.
   */
  var GET_LOG: (String) -> DBLog? = { defaultLog }

  var DETAILED = false

  var COLOURED = false

  var defaultLog: DBLog? = null

  /**
   * Stack frames from Thread.getStackTrace to the logging call's caller, as detailedDecorator sees
   * them through DBLog.log and the level call.
   */
  var STACK_DEPTH = 6
}
