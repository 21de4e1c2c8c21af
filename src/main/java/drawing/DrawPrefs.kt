/*
 * Tints an ImageView with one colour through its image tint list.
 */
package drawing

import android.content.res.ColorStateList
import android.widget.ImageView

object DrawPrefs {
    fun setImageColor(view: ImageView, color: Int) {
        view.imageTintList = ColorStateList.valueOf(color)
    }
}
