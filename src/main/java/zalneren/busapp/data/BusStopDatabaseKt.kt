package zalneren.busapp.data

import android.content.Context
import androidx.room.Room
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

private val log: DBLog = LogConfig.GET_LOG(BusStopDatabase::class.qualifiedName!!) ?: NoOpLog

fun buildDatabase(context: Context): BusStopDatabase {

  log.error("buildDatabase()")

  // Migration_1_2 is tried first; any other version gap wipes and recreates the database.
  return Room.databaseBuilder(context, BusStopDatabase::class.java, "busstoppa.db")
    .addMigrations(Migration_1_2(context))
    .fallbackToDestructiveMigration()
    .build()
}
