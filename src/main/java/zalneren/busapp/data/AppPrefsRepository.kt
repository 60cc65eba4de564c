/*
 * Gives the app one shared access point to the stored AppPrefs, kept in a DataStore file. Reads
 * come as a Flow from prefs(), and writes go through update(), which transforms the current value.
 */
package zalneren.busapp.data

import android.content.Context

import zalneren.util.misc.SingletonHolder

import kotlinx.coroutines.flow.Flow
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

class AppPrefsRepository(context: Context) {
  private val dataStore = context.appPrefsDataStore

  fun prefs(): Flow<AppPrefs> = dataStore.data

  /**
   * DataStore passes the current stored value to block, saves what block returns and runs updates
   * one at a time.
   */
  suspend fun update(block: suspend (AppPrefs) -> AppPrefs) = dataStore.updateData(block)

  companion object : SingletonHolder<AppPrefsRepository, Context>(::AppPrefsRepository)

}

/**
 * The dataStore delegate keeps one DataStore for this file per process and uses AppPrefsSerializer
 * to read and write it.
 */
internal val Context.appPrefsDataStore: DataStore<AppPrefs> by dataStore(
  fileName = "appPrefs.pb",
  serializer = AppPrefsSerializer
)

val Context.appPrefs: AppPrefsRepository
  get() = AppPrefsRepository.getInstance(this)

/**
 * Falls back to NoOpLog when LogConfig returns null.
 */
private val log: DBLog = LogConfig.GET_LOG(AppPrefsRepository::class.qualifiedName!!) ?: NoOpLog
