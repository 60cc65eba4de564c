/*
 * Builds one shared instance lazily from the first argument, using double-checked locking. Later
 * arguments are ignored, and the creator is dropped once used.
 */
package zalneren.util.misc

/**
 * Singleton helper class for classes requiring an initialization parameter
 */
open class SingletonHolder<T, in A>(creator: (A) -> T) {
  private var creator: ((A) -> T)? = creator

  @Volatile
  private var instance: T? = null

  fun getInstance(arg: A): T =
    instance ?: synchronized(this) {
      instance ?: creator!!(arg).also { instance = it; creator = null }
    }

  @Throws(Exception::class)
  fun getInstance(): T = instance ?: throw Exception("instance is null")
}
