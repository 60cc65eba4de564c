/*
 * Persists favourite stops in a DataStore file through FavouritesSerializer, and reaches the
 * shared repository and the stop conversion through extensions.
 */
package zalneren.busapp.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import kotlinx.serialization.Serializable
import zalneren.busapp.gtfs.Stop
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

@Serializable
data class Favourites(
  val stops: List<FavouriteStop>
)

internal val Context.favouritesDatastore: DataStore<Favourites> by dataStore(
  fileName = "favourites.pb",
  serializer = FavouritesSerializer
)

/**
 * Falls back to NoOpLog when LogConfig returns null for this class name.
 */
private val log: DBLog =
  LogConfig.GET_LOG(FavouritesRepository::class.qualifiedName!!) ?: NoOpLog

val Context.favourites: FavouritesRepository
  get() = FavouritesRepository.getInstance(this)

/**
 * New favourites take the default order of zero.
 */
fun Stop.toFavouriteStop() =
  FavouriteStop(code, name)
