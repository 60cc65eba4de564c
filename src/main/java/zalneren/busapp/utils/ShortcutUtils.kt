/*
 * Asks the launcher to pin a home-screen shortcut that reopens MainActivity with the favourite
 * stop's code as the "code" extra, and shows a short Snackbar when the request goes through.
 */
package zalneren.busapp.utils

import android.app.Activity
import android.content.ComponentName
import android.content.Intent

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import com.google.android.material.snackbar.Snackbar

import zalneren.busapp.R
import zalneren.busapp.activities.MainActivity
import zalneren.busapp.data.FavouriteStop

object ShortcutUtils {
  fun createShortcut(activity: Activity, stop: FavouriteStop) {

    val intent = Intent(Intent.ACTION_VIEW)
      .setComponent(ComponentName(activity.packageName, MainActivity::class.java.name))
      .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
      .putExtra("code", stop.code)

    // The stop code is also the shortcut id, so pinning the same stop again reuses that id.
    val info = ShortcutInfoCompat.Builder(activity, stop.code)
      .setShortLabel(stop.name)
      .setLongLabel(stop.name)
      .setIcon(IconCompat.createWithResource(activity, R.mipmap.ic_launcher))
      .setIntent(intent)
      .build()

    // A false result means the launcher does not support pinning, so no message is shown; true
    // means the request was sent, not that the user confirmed it.
    if (ShortcutManagerCompat.requestPinShortcut(activity, info, null)) {
      val msg = activity.getString(zalneren.busapp.common.R.string.msg_shortcut_created, stop.name)
      Snackbar.make(activity.findViewById(android.R.id.content), msg, Snackbar.LENGTH_SHORT)
        .show()
    }

  }
}
