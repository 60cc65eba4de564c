/*
 * Gives the app access to stored stops: it replaces the whole stop table in one transaction,
 * searches by name substring, and looks up a stop by code; any Context reaches it through
 * busRepository.
 */
package zalneren.busapp.data

import android.content.Context
import zalneren.busapp.gtfs.Stop
import zalneren.util.misc.SingletonHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BusStopRepository(val context: Context) {

  /**
   * Opening the database waits until the first DAO call.
   */
  val db by lazy { BusStopDatabase.getInstance(context) }

  suspend fun updateStops(stops: List<Stop>) {

    withContext(Dispatchers.IO) {
      // Delete and insert share one transaction, so a failed insert rolls back the delete.
      db.runInTransaction {
        db.stopDAO.deleteAllStops()

        db.stopDAO.insert(stops)
      }
    }
  }

  suspend fun stopSearch(name: String, limit: Int = -1): List<Stop> {
    // Wrapping the name in % suits a SQL LIKE substring pattern.
    var stops = db.stopDAO.stopSearch("%$name%", limit)

    //if we have a 4 character code, put its stop first
    if (name.length == 4) {
      val stop = db.stopDAO.getStopByCode(name)
      if (stop != null) {
        // The search result may be read-only, so it is copied before the code match goes to index
        // 0; for example, searching "1234" puts the stop with code 1234 first, and it can appear
        // again if its name also matches.
        stops = stops.toMutableList()
        stops.add(0, stop)
      }
    }

    return stops
  }

  suspend fun getStop(stopCode: String): Stop? {
    return db.stopDAO.getStopByCode(stopCode)
  }

  companion object :
    SingletonHolder<BusStopRepository, Context>(::BusStopRepository)
}

val Context.busRepository: BusStopRepository
  get() = BusStopRepository.getInstance(this)
