package zalneren.util.resource

import android.content.Context
import android.content.res.ColorStateList
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

/**
 * The colour of this colour resource id.
 */
fun Int.toResourceColour(context: Context) = ContextCompat.getColor(context, this)

/**
 * Tints the image with a colour resource.
 */
fun ImageView.setTint(colourRes: Int) =
  ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(colourRes.toResourceColour(context)))
