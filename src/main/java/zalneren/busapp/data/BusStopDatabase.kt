package zalneren.busapp.data

import android.content.Context
import androidx.room.Database
import androidx.room.RoomDatabase
import zalneren.busapp.gtfs.Stop
import zalneren.util.misc.SingletonHolder

@Database(entities = [Stop::class], version = 2, exportSchema = false)
abstract class BusStopDatabase : RoomDatabase() {

  abstract val stopDAO: BusStopDAO

  /**
   * One shared database per process, built by buildDatabase on first getInstance.
   */
  companion object : SingletonHolder<BusStopDatabase, Context>(::buildDatabase)
}
