package zalneren.busapp.data

import kotlinx.serialization.Serializable

/**
 * Whole DataStore value: each update rewrites this entire list to disk.
 */
@Serializable
data class Favourites(
  val stops: List<FavouriteStop>
)
