package zalneren.busapp.data

import android.content.Context

/**
 * Every Context returns the same repository instance.
 */
val Context.busRepository: BusStopRepository
  get() = BusStopRepository.getInstance(this)
