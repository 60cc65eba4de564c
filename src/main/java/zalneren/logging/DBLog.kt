package zalneren.logging

import kotlin.reflect.KClass

/**
 * A named log. Every level call passes through [log], which drops levels below
 * LogConfig.MIN_LOG_LEVEL and applies the configured decorators; the d-calls log only while
 * LogConfig.DEBUG is set. Each level has two overloads rather than a default argument, so the
 * caller always sits LogConfig.STACK_DEPTH frames above detailedDecorator.
 */
interface DBLog {
  var logName: String

  /**
   * name is always logName, and msg already carries the decorations.
   */
  fun writeLogNative(name: String, level: Level, msg: CharSequence?, error: Throwable?)

  /**
   * Declaration order is the severity order (TRACE lowest, ERROR highest), and MIN_LOG_LEVEL
   * compares by it.
   */
  enum class Level { TRACE, DEBUG, INFO, WARN, ERROR }

  /**
   * A null msg is logged as the text "null", since it goes through a string template. Detailed
   * decoration runs before colouring, so the colour wraps the detailed text too.
   */
  fun log(level: Level, msg: String?, error: Throwable?) {
    val minLevel = LogConfig.MIN_LOG_LEVEL
    // Dropped levels return before any decorator runs.
    if (minLevel != null && level < minLevel) return
    var text = "$msg"
    if (LogConfig.DETAILED) text = detailedDecorator(level, text)
    if (LogConfig.COLOURED) text = colouredDecorator(level, text)
    writeLogNative(logName, level, text, error)
  }

  fun trace(msg: String?) = log(Level.TRACE, msg, null)
  fun trace(msg: String?, error: Throwable?) = log(Level.TRACE, msg, error)
  fun debug(msg: String?) = log(Level.DEBUG, msg, null)
  fun debug(msg: String?, error: Throwable?) = log(Level.DEBUG, msg, error)
  fun info(msg: String?) = log(Level.INFO, msg, null)
  fun info(msg: String?, error: Throwable?) = log(Level.INFO, msg, error)
  fun warn(msg: String?) = log(Level.WARN, msg, null)
  fun warn(msg: String?, error: Throwable?) = log(Level.WARN, msg, error)
  fun error(msg: String?) = log(Level.ERROR, msg, null)
  fun error(msg: String?, error: Throwable?) = log(Level.ERROR, msg, error)

  /**
   * Both branches give Unit, so every level call has the same return type.
   */
  fun dtrace(msg: String?) = if (LogConfig.DEBUG) log(Level.TRACE, msg, null) else Unit
  fun dtrace(msg: String?, error: Throwable?) = if (LogConfig.DEBUG) log(Level.TRACE, msg, error) else Unit
  fun ddebug(msg: String?) = if (LogConfig.DEBUG) log(Level.DEBUG, msg, null) else Unit
  fun ddebug(msg: String?, error: Throwable?) = if (LogConfig.DEBUG) log(Level.DEBUG, msg, error) else Unit
  fun dinfo(msg: String?) = if (LogConfig.DEBUG) log(Level.INFO, msg, null) else Unit
  fun dinfo(msg: String?, error: Throwable?) = if (LogConfig.DEBUG) log(Level.INFO, msg, error) else Unit
  fun dwarn(msg: String?) = if (LogConfig.DEBUG) log(Level.WARN, msg, null) else Unit
  fun dwarn(msg: String?, error: Throwable?) = if (LogConfig.DEBUG) log(Level.WARN, msg, error) else Unit
  fun derror(msg: String?) = if (LogConfig.DEBUG) log(Level.ERROR, msg, null) else Unit
  fun derror(msg: String?, error: Throwable?) = if (LogConfig.DEBUG) log(Level.ERROR, msg, error) else Unit
}

/**
 * Same as getLog(kclass).
 */
fun DBLog(kclass: KClass<*>): DBLog = getLog(kclass)
