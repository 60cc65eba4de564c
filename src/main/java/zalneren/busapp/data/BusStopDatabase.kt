package zalneren.busapp.data

import android.content.Context
import androidx.room.RoomDatabase
import zalneren.util.misc.SingletonHolder

abstract class BusStopDatabase : RoomDatabase() {

  abstract val stopDAO: BusStopDAO

  /**
   * One shared database per process, built by buildDatabase on first getInstance.
   */
  companion object : SingletonHolder<BusStopDatabase, Context>(::buildDatabase)
}
