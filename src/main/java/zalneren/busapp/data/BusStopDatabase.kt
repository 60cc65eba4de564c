/*
 * Declares the Room database that holds Stop rows and exposes it through SingletonHolder, with
 * buildDatabase as the factory.
 */
package zalneren.busapp.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import zalneren.busapp.gtfs.Stop
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog
import zalneren.util.misc.SingletonHolder

@Database(entities = [Stop::class], version = 2, exportSchema = false)
abstract class BusStopDatabase : RoomDatabase() {

  abstract val stopDAO: BusStopDAO

  companion object : SingletonHolder<BusStopDatabase, Context>(::buildDatabase)
}

/**
 * Falls back to NoOpLog when LogConfig gives no logger for this class name, so log calls need no
 * null checks.
 */
private val log: DBLog = LogConfig.GET_LOG(BusStopDatabase::class.qualifiedName!!) ?: NoOpLog

fun buildDatabase(context: Context): BusStopDatabase {

  log.error("buildDatabase()")

  // Migration_1_2 handles upgrades from version 1 to 2; any other missing migration path makes
  // Room drop and recreate the tables, which loses the stored stops.
  return Room.databaseBuilder(context, BusStopDatabase::class.java, "busstoppa.db")
    .addMigrations(Migration_1_2(context))
    .fallbackToDestructiveMigration()
    .build()
}
