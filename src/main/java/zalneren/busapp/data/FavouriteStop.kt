/*
 * Serializable saved stop with a code, a name and a mutable order that defaults to zero.
 */
package zalneren.busapp.data

import kotlinx.serialization.Serializable

@Serializable
data class FavouriteStop(
  val code: String,
  val name: String,
  var order: Int = 0
)
