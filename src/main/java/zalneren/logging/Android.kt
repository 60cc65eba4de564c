/*
 * Sets global logging state in LogConfig and provides two text helpers. One prefixes a message
 * with the current thread and a caller's stack frame. The other renders a throwable's stack trace
 * as a string.
 */
package zalneren.logging

import java.io.PrintWriter
import java.io.StringWriter
import java.net.UnknownHostException

fun detailedDecorator(level: DBLog.Level, msg: String): String {

  val logMsg = StringBuilder()

  val thread = Thread.currentThread()

  // The frame is read at index STACK_DEPTH, which configure sets to 6. Which method it names
  // depends on how many calls sit above this one.
  val ste = thread.stackTrace[LogConfig.STACK_DEPTH]

  // The output looks like "[<main:1>:pkg.Foo:bar():42] msg".
  logMsg.append("[<").append(thread.name).append(":").append(thread.id).append(">:")

  logMsg.append(ste.className).append(":").append(ste.methodName).append("():").append(ste.lineNumber)

  logMsg.append("] ").append(msg)

  return "$logMsg"
}

fun getStackTraceString(tr: Throwable?): String {
  if (tr == null) {
    return ""
  }

  // No stack trace is produced when any cause in the chain is an UnknownHostException.
  var t = tr

  while (t != null) {
    if (t is UnknownHostException) {
      return ""
    }

    t = t.cause
  }

  var sw = StringWriter()

  var pw = PrintWriter(sw)

  tr.printStackTrace(pw)

  pw.flush()

  return "$sw"
}

fun configure(

  tag: String,

  defaultLog: DBLog? = null,

  minLogLevel: DBLog.Level? = null,

  debug: Boolean = false,

  coloured: Boolean = false): DBLog {

  // A supplied log takes the tag as its name. Without one, a new AndroidLog with that tag is
  // created.
  LogConfig.defaultLog = defaultLog?.also { log -> log.logName = tag } ?: AndroidLog(tag)

  LogConfig.MIN_LOG_LEVEL = minLogLevel

  LogConfig.DEBUG = debug

  LogConfig.COLOURED = coloured

  LogConfig.STACK_DEPTH = 6

  // Every tag passed to GET_LOG resolves to this one default log.
  LogConfig.GET_LOG = {

    LogConfig.defaultLog
  }

  return LogConfig.defaultLog!!
}
