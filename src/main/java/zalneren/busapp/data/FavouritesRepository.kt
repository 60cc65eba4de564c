/*
 * Wraps a DataStore of Favourites: reads arrive as a Flow, and every change goes through update,
 * which rewrites the whole list in one atomic read-modify-write.
 */
package zalneren.busapp.data

import android.content.Context
import androidx.datastore.core.DataStore
import zalneren.util.misc.SingletonHolder
import kotlinx.coroutines.flow.Flow

class FavouritesRepository(context: Context) {

  companion object : SingletonHolder<FavouritesRepository, Context>(::FavouritesRepository)

  private val dataStore: DataStore<Favourites> = context.favouritesDatastore

  fun favourites(): Flow<Favourites> = dataStore.data

  suspend fun add(stop: FavouriteStop) = update {
    it.copy(it.stops.toMutableList().apply {
      // Removing any entry with the same code before appending keeps codes unique and moves a
      // re-added stop to the end.
      removeAll { fav -> fav.code == stop.code }
      add(stop)
    })
  }

  suspend fun update(block: suspend (Favourites) -> Favourites) = dataStore.updateData(block)

  suspend fun remove(stop: FavouriteStop) = update {
    it.copy(it.stops.toMutableList().apply {
      removeAll { fav -> fav.code == stop.code }
    })
  }

  /**
   * A stop whose code is not in the list is not added.
   */
  suspend fun update(stop: FavouriteStop) = update { favs ->
    favs.copy(favs.stops.toMutableList().map { fav -> if (fav.code == stop.code) stop else fav })
  }
}
