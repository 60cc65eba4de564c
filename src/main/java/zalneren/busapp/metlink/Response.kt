/*
 * Models a fetched result as data with cache validators (etag, lastModified), an HTTP failure, or
 * a loading marker. STATE subclasses are typed Response<Any>, and cast() re-types them so one
 * LOADING_BEGIN/LOADING_END pair serves responses of every payload type.
 */
package zalneren.busapp.metlink

import java.util.Date

sealed class Response<out T> {

  companion object {
    /**
     * A failure with this code means the cached copy is still current, exposed through
     * FAILURE.notModified rather than as data.
     */
    const val CODE_NOT_MODIFIED = 304
  }

  // Unchecked re-typing, used to share the loading states between responses of any type
  @Suppress("UNCHECKED_CAST")
  fun <U> cast(): Response<U> {
    return this as Response<U>
  }

  /**
   * Yields the payload only for SUCCESS; FAILURE and the loading states give null.
   */
  fun data(): T? {
    if (this is SUCCESS<*>) {
      return data as T
    }
    return null
  }

  data class SUCCESS<T>(var data: T, var etag: String? = null, var lastModified: Date? = null) :
      Response<T>() {
    override fun toString(): String {
      return "Response.SUCCESS[${data}]"
    }
  }

  data class FAILURE<T>(val code: Int, val message: String) : Response<T>() {
    /**
     * Fixed at construction from code, e.g. 304 gives true and 404 gives false.
     */
    val notModified: Boolean = code == CODE_NOT_MODIFIED

    override fun toString(): String {
      return if (notModified) "Response.FAILURE[NOT_MODIFIED]"
      else "Response.FAILURE[$code:$message]"
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other !is FAILURE<*>) return false
      if (code != other.code) return false
      if (message != other.message) return false
      return true
    }

    override fun hashCode(): Int {
      var result = code
      result = 31 * result + message.hashCode()
      return result
    }
  }

  abstract class STATE(val loading: Boolean) : Response<Any>() {
    override fun toString(): String {
      return "Response.STATE[loading=$loading]"
    }
  }

  object LOADING_BEGIN : STATE(true)
  object LOADING_END : STATE(false)
}
