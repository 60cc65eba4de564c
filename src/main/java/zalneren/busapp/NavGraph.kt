package zalneren.busapp

/**
 * Ids of the navigation graph and its destinations (see createBusAppNavGraph).
 */
object NavGraph {
  const val id = 1

  object dest {
    const val map_fragment = 2
    const val departures = 3
    const val settings = 4
  }

  object args {
    const val stop_code = "stopCode"
  }
}
