/*
 * Wraps messages in ANSI colours by level and looks up logs by tag or class, with NoOpLog as the
 * fallback.
 */
package zalneren.logging

import kotlin.reflect.KClass

fun DBLog.Level.colorInt() = when (this) {
  DBLog.Level.TRACE -> 35
  DBLog.Level.DEBUG -> 36
  DBLog.Level.INFO -> 32
  DBLog.Level.WARN -> 33
  else -> 31
}


/**
 * For example, WARN puts ESC[0;33m before msg and the reset ESC[0m after it.
 */
fun colouredDecorator(level: DBLog.Level, msg: String): String =

  "\u001B[0;${level.colorInt()}m$msg\u001B[0m"


fun getLog(kclass: KClass<*>): DBLog {
  // The `!!` throws for classes with no qualified name, such as anonymous ones.
  val tag = kclass.qualifiedName!!
  return LogConfig.GET_LOG(tag) ?: NoOpLog
}


fun getLog(tag: String): DBLog {
  return LogConfig.GET_LOG(tag) ?: NoOpLog
}
