package zalneren.logging

/**
 * Writes nothing; used wherever no log is configured.
 */
object NoOpLog : DBLog {
  override var logName = "NoOpLog"

  /**
   * DBLog.log still decorates the text; only the write is skipped.
   */
  override fun writeLogNative(name: String, level: DBLog.Level, msg: CharSequence?, error: Throwable?) {}
}
