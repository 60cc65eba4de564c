/*
 * Base for property delegates on HasPrefs: `by` delegation sends property reads and writes to
 * subclass getPrefValue/setPrefValue, keyed by the enum constant keyID.
 */
package zalneren.busapp.models

import kotlin.reflect.KProperty

abstract class BasePref<T, K : Enum<*>>(
  val keyID: K,
  val defValue: T
) {


  abstract fun getPrefValue(hasPrefs: HasPrefs): T

  abstract fun setPrefValue(hasPrefs: HasPrefs, value: T)

  operator fun getValue(thisRef: HasPrefs, property: KProperty<*>): T {
    return getPrefValue(thisRef)
  }

  operator fun setValue(thisRef: HasPrefs, property: KProperty<*>, value: T) {
    setPrefValue(thisRef, value)
  }

}
