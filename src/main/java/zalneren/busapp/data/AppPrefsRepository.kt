package zalneren.busapp.data

import android.content.Context

import zalneren.util.misc.SingletonHolder

import kotlinx.coroutines.flow.Flow

class AppPrefsRepository(context: Context) {
  private val dataStore = context.appPrefsDataStore

  fun prefs(): Flow<AppPrefs> = dataStore.data

  /**
   * The block gets the current prefs and returns the value stored in their place.
   */
  suspend fun update(block: suspend (AppPrefs) -> AppPrefs) = dataStore.updateData(block)

  /**
   * Built at most once from the first Context given.
   */
  companion object : SingletonHolder<AppPrefsRepository, Context>(::AppPrefsRepository)

}
