/*
 * Gives Room access to the stops table: clearing it, bulk inserting, searching by name and looking
 * a stop up by its code.
 */
package zalneren.busapp.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import zalneren.busapp.gtfs.Stop
import zalneren.busapp.gtfs.TABLE_NAME_STOP
import zalneren.logging.DBLog
import zalneren.logging.LogConfig
import zalneren.logging.NoOpLog

@Dao
interface BusStopDAO {
  @Query("DELETE FROM $TABLE_NAME_STOP")
  fun deleteAllStops()

  /**
   * Uses Room's default abort strategy, so inserting a stop whose id or code is already stored
   * throws. Clear the table with deleteAllStops first when replacing the list.
   */
  @Insert
  fun insert(stops: List<Stop>)

  /**
   * Stops whose name is LIKE the pattern, by name; a limit of -1 gives them all.
   */
  @Query("SELECT * FROM $TABLE_NAME_STOP WHERE name LIKE :pattern ORDER BY name LIMIT :limit")
  suspend fun stopSearch(pattern: String, limit: Int): List<Stop>

  /**
   * Codes are unique by the table's index, so at most one row matches; returns null when none
   * does.
   */
  @Query("SELECT * FROM $TABLE_NAME_STOP WHERE code = :code")
  suspend fun getStopByCode(code: String): Stop?
}

private val log: DBLog = LogConfig.GET_LOG(BusStopDAO::class.qualifiedName!!) ?: NoOpLog
