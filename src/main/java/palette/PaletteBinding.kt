/*
 * Finds the palette's colour swatches, the custom colour preview and its button under the given
 * root once, at construction. A missing id fails right away. The static bind follows the same form
 * as FragmentMainBinding's.
 */
package palette

import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.meldatro.apps.hockeyboard.R

/** View binding of palette_layout, written by hand: no Gradle generates bindings here. */
class PaletteBinding private constructor(val root: View) {
    private fun <T : View> v(id: Int): T = root.findViewById<T>(id)!!

    val paletteColor0View: View = v(R.id.paletteColor0View)
    val paletteColor2View: View = v(R.id.paletteColor2View)
    val paletteColor3View: View = v(R.id.paletteColor3View)
    val paletteColor4View: View = v(R.id.paletteColor4View)
    val paletteColor5View: View = v(R.id.paletteColor5View)
    val paletteColor6View: View = v(R.id.paletteColor6View)
    val paletteColor7View: View = v(R.id.paletteColor7View)
    val paletteColor8View: View = v(R.id.paletteColor8View)
    val customColorView: ImageView = v(R.id.customColorView)
    val customColorButton: Button = v(R.id.customColorButton)

    companion object {
        @JvmStatic
        fun bind(view: View) = PaletteBinding(view)
    }
}
