package zalneren.busapp.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

/**
 * The dataStore delegate keeps one store per file name in the process, so every Context shares the
 * same appPrefs.pb.
 */
internal val Context.appPrefsDataStore: DataStore<AppPrefs> by dataStore(
  fileName = "appPrefs.pb",
  serializer = AppPrefsSerializer
)

val Context.appPrefs: AppPrefsRepository
  get() = AppPrefsRepository.getInstance(this)

private val log: DBLog = LogConfig.GET_LOG(AppPrefsRepository::class.qualifiedName!!) ?: NoOpLog
