/*
 * Starts one activity of the app under Robolectric with the stub server running and lets it load.
 * It can then type a search and tap the test button. Finally it prints every shown text and saves
 * a PNG of the window. launch finds the activity class through the package manager, run drives the
 * main looper between the steps, and printTexts walks the finished view tree.
 */
package zalneren.busapp

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import zalneren.busapp.stub.MetlinkStubServer
import java.io.File
import java.time.Duration

/**
 * The app's start under Robolectric, against the stub Metlink server; kept out of `mvn test`:
 *   mvn -q test -Dtest=AppLauncher [-Dlauncher.activity=MainActivity|MapActivity|TestActivity]
 *       [-Dlauncher.code=5006] [-Dlauncher.search=Willis] [-Dlauncher.seconds=8]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
  @Test
  fun launch() {
    ShadowLog.stream = System.out
    val stub = MetlinkStubServer().start()
    val context = ApplicationProvider.getApplicationContext<android.content.Context>()
    val name = System.getProperty("launcher.activity", "MainActivity")
    // The name is matched as a suffix after a dot, so "MapActivity" picks the one activity whose
    // class ends in ".MapActivity"; single throws if none or several match.
    val activity = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
      .activities.single { it.name.endsWith(".$name") }
    val intent = Intent().setClassName(context, activity.name)
    // The "code" extra is only put when the property is given.
    System.getProperty("launcher.code")?.let { intent.putExtra("code", it) }

    ActivityScenario.launch<Activity>(intent).use { scenario ->
      scenario.onActivity { app ->
        val seconds = System.getProperty("launcher.seconds", "8").toLong()
        // Each wait is half the seconds setting, so the default 8 gives 4000 ms before the search
        // and 4000 ms after it.
        run(seconds * 500)
        System.getProperty("launcher.search")?.let {
          app.findViewById<EditText>(R.id.search_text).setText(it)
          app.findViewById<Button>(R.id.btn_test1).performClick()
        }
        run(seconds * 500)
        val root = app.window.decorView
        println("---- visible texts of ${activity.name} ----")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The parent folder is created first so the PNG can be written there.
        val png = File("target/screenshots/$name.png").absoluteFile.apply { parentFile!!.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("---- screenshot: $png ----")
      }
    }
    stub.stop()
  }

  /**
   * Each round idles the looper for 50 ms of virtual time and sleeps 50 ms of real time, so posted
   * UI tasks and work on other threads both progress until the wall-clock deadline.
   */
  private fun run(millis: Long) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
      Thread.sleep(50)
    }
  }

  private fun printTexts(view: View) {
    // A hidden view ends the walk for its whole subtree.
    if (!view.isShown) return
    if (view is TextView && view.text.isNotEmpty()) {
      // Views without an id print "-" in place of a resource entry name.
      println("${if (view.id == View.NO_ID) "-" else view.resources.getResourceEntryName(view.id)}: ${view.text}")
    }
    if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
  }
}
