package zalneren.busapp.data

import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.runBlocking
import zalneren.logging.DBLog

private val log = DBLog(Migration_1_2::class)

/**
 * Migrate favourites to datastore & create the new table for stops
 */
class Migration_1_2(val context: Context) : Migration(1, 2) {
  override fun migrate(database: SupportSQLiteDatabase) {
    log.warn("MIGRATING DATABASE from $startVersion to $endVersion")

    // read favourites
    val oldFavourites = sequence {
      // Rows are read before the old table is dropped below, and toList forces the lazy sequence
      // so the cursor is consumed here.
      database.query("SELECT code,name,`order` from t_stop order by `order`").use {
        while (it.moveToNext()) {
          yield(FavouriteStop(it.getString(0), it.getString(1), it.getInt(2)))
        }
      }
    }.toList()
    log.debug("found ${oldFavourites.size} favourites")

    // create new stops table
    database.execSQL(
      "CREATE TABLE IF NOT EXISTS `t_stops` (`id` INTEGER NOT NULL, `stopID` TEXT NOT NULL, " +
          "`code` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, " +
          "`zoneID` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, " +
          "`locationType` INTEGER NOT NULL, `parentStation` TEXT NOT NULL, `stopUrl` TEXT NOT NULL, " +
          "`stopTimezone` TEXT NOT NULL, PRIMARY KEY(`id`))"
    )
    database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_t_stops_code` ON `t_stops` (`code`)")
    // After this drop the old rows exist only in memory, held in oldFavourites.
    database.execSQL("DROP TABLE t_stop")

    // Awaited inside the migration, so if the write fails the migration fails and the dropped table
    // comes back; it overwrites any stored favourites with the old rows.
    runBlocking {
      context.favourites.update {
        log.warn("migrated favourites: ${oldFavourites.joinToString { "${it.code}:${it.name}" }}")
        Favourites(oldFavourites)
      }
    }
  }
}
