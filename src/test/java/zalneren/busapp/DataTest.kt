/*
 * Tests the data layer on Robolectric's database and data stores: the stop search order and the
 * replacement of stops, the version 1 migration that moves favourites into the data store, and the
 * add, rename and remove rules of favourites and map preferences. favouriteCodes reads the current
 * favourites as "code:name" strings for compact comparisons.
 */
package zalneren.busapp

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import zalneren.busapp.data.AppPrefs
import zalneren.busapp.data.FavouriteStop
import zalneren.busapp.data.Favourites
import zalneren.busapp.data.appPrefs
import zalneren.busapp.data.buildDatabase
import zalneren.busapp.data.busRepository
import zalneren.busapp.data.favourites
import zalneren.busapp.gtfs.Stop

@RunWith(RobolectricTestRunner::class)
class DataTest {
  private val context: Context = ApplicationProvider.getApplicationContext()

  /**
   * Builds a stop from the NO_STOP template, with the code used as both stopID and code.
   */
  private fun stop(id: Long, code: String, name: String) = Stop.NO_STOP.copy(id = id, stopID = code, code = code, name = name)

  private fun favouriteCodes() = runBlocking { context.favourites.favourites().first().stops.map { "${it.code}:${it.name}" } }

  @Test
  fun stopSearchFindsNamesAndPutsAFourCharacterCodeFirst() = runBlocking {
    val repository = context.busRepository
    // This stop is absent from the next update, so getStop("0001") returning null below shows that
    // an update replaces the whole set.
    repository.updateStops(listOf(stop(9, "0001", "Gone")))
    repository.updateStops(
      listOf(stop(1, "5006", "Willis Street - Stop A"), stop(2, "5008", "Upper Willis Street"), stop(3, "5516", "Kelburn Park"), stop(4, "PARK", "Parkway"))
    )
    assertEquals(listOf("5008", "5006"), repository.stopSearch("Willis").map { it.code })
    // "PARK" is a four-character code, so the code match comes first, then name matches: Kelburn
    // Park, then Parkway. Parkway therefore appears twice.
    assertEquals(listOf("PARK", "5516", "PARK"), repository.stopSearch("PARK").map { it.code })
    assertEquals(listOf("5516"), repository.stopSearch("5516").map { it.code })
    // The second argument caps the result count.
    assertEquals(1, repository.stopSearch("Willis", 1).size)
    assertNull(repository.getStop("0001"))
  }

  @Test
  fun versionOneFavouritesMoveToTheDataStore() {
    runBlocking { context.favourites.update { Favourites(emptyList()) } }
    // Hand-builds the version 1 layout, a t_stop table with an `order` column, so buildDatabase
    // must run its migration.
    SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("busstoppa.db").apply { parentFile!!.mkdirs() }, null).use {
      it.execSQL("CREATE TABLE t_stop (code TEXT, name TEXT, `order` INTEGER)")
      it.execSQL("INSERT INTO t_stop VALUES ('5516', 'Kelburn', 2), ('5006', 'Willis', 1)")
      it.version = 1
    }
    val db = buildDatabase(context)
    db.openHelper.writableDatabase.query("SELECT name FROM sqlite_master WHERE name = 't_stops'").use { assertEquals(1, it.count) }
    db.close()
    // Migrated favourites follow the `order` column (Willis 1, Kelburn 2), not insertion order;
    // the wait allows the data store write to land after the migration.
    waitUntil("favourites migrated") { favouriteCodes() == listOf("5006:Willis", "5516:Kelburn") }
  }

  @Test
  fun favouritesAddMoveRenameAndRemove() = runBlocking {
    val favourites = context.favourites
    favourites.update { Favourites(emptyList()) }
    favourites.add(FavouriteStop("5006", "Willis"))
    favourites.add(FavouriteStop("5516", "Kelburn"))
    // Adding a code already present moves it to the end rather than duplicating it, so the list
    // becomes Kelburn then Willis.
    favourites.add(FavouriteStop("5006", "Willis"))
    assertEquals(listOf("5516:Kelburn", "5006:Willis"), favouriteCodes())
    // update matches by code and replaces the name.
    favourites.update(FavouriteStop("5516", "Kelburn Park"))
    favourites.remove(FavouriteStop("5006", "Willis"))
    assertEquals(listOf("5516:Kelburn Park"), favouriteCodes())

    // Changing only the zoom checks that a nested copy of the map location round-trips through the
    // preferences store.
    val moved = AppPrefs.DEFAULT.mapPrefs.location.copy(zoom = 12f)
    context.appPrefs.update { it.copy(mapPrefs = it.mapPrefs.copy(location = moved)) }
    assertEquals(moved, context.appPrefs.prefs().first().mapPrefs.location)
  }
}
