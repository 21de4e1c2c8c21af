/*
 * Looks up every view of the main fragment's layout once, at construction. A missing id therefore
 * fails right away in bind with a null-pointer error instead of at first use. Each field's
 * declared type is the cast applied to the found view. The palette's views are bound in turn by
 * PaletteBinding from the included layout's root.
 */
package databinding

import android.view.View
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import board.BoardTouchView
import board.BoardView
import com.divyanshu.draw.widget.DrawView
import com.google.android.material.slider.Slider
import com.meldatro.apps.hockeyboard.R
import drawing.CircleView
import palette.PaletteBinding

/** View binding of fragment_main, written by hand: no Gradle generates bindings here. */
class FragmentMainBinding private constructor(val root: View) {
    /**
     * T is taken from the field's declared type, so the lookup itself is unchecked; a view of
     * another class fails when the field is assigned.
     */
    private fun <T : View> v(id: Int): T = root.findViewById<T>(id)!!

    val toolbar: Toolbar = v(R.id.toolbar)
    val defaultMenuLayout: View = v(R.id.defaultMenuLayout)
    val boardListButton: Button = v(R.id.boardListButton)
    val newBoardButton: Button = v(R.id.newBoardButton)
    val clearBoardButton: Button = v(R.id.clearBoardButton)
    val shareButton: Button = v(R.id.shareButton)
    val settingButton: Button = v(R.id.settingButton)
    val removeAdsButton: Button = v(R.id.removeAdsButton)
    val editMenuLayout: View = v(R.id.editMenuLayout)
    val editNameButton: Button = v(R.id.editNameButton)
    val deleteButton: Button = v(R.id.deleteButton)
    val closeEditButton: Button = v(R.id.closeEditButton)
    val captureLayout: View = v(R.id.captureLayout)
    val boardBackgroundLayout: View = v(R.id.boardBackgroundLayout)
    val boardView: BoardView = v(R.id.boardView)
    val boardTouchView: BoardTouchView = v(R.id.boardTouchView)
    val drawView: DrawView = v(R.id.drawView)
    val selectedBoardLayout: View = v(R.id.selectedBoardLayout)
    val drawButton: Button = v(R.id.drawButton)
    val ballButton: Button = v(R.id.ballButton)
    val secondBallButton: Button = v(R.id.secondBallButton)
    val drawPanel: View = v(R.id.drawPanel)
    val panelToggleButton: Button = v(R.id.panelToggleButton)
    val widthButton: Button = v(R.id.widthButton)
    val opacityButton: Button = v(R.id.opacityButton)
    val paletteButton: Button = v(R.id.paletteButton)
    val lineTypeButton: Button = v(R.id.lineTypeButton)
    val backgroundColorButton: Button = v(R.id.backgroundColorButton)
    val undoButton: Button = v(R.id.undoButton)
    val clearCanvasButton: Button = v(R.id.clearCanvasButton)
    val resetButton: Button = v(R.id.resetButton)
    val touchModeButton: Button = v(R.id.touchModeButton)
    val widthCircleView: CircleView = v(R.id.widthCircleView)
    val opacityCircleView: CircleView = v(R.id.opacityCircleView)
    val widthSlider: Slider = v(R.id.widthSlider)
    val opacitySlider: Slider = v(R.id.opacitySlider)
    val paletteLayout: PaletteBinding = PaletteBinding.bind(v(R.id.paletteLayout))
    val lineTypeLayout: View = v(R.id.lineTypeLayout)
    val solidLineButton: Button = v(R.id.solidLineButton)
    val dashedLineButton: Button = v(R.id.dashedLineButton)
    /**
     * MainActivity hides this area once remove_ads is bought.
     */
    val adLayout: View = v(R.id.adLayout)

    companion object {
        // @JvmStatic puts bind on the class itself, where BaseFragment's reflective
        // getMethod("bind", View) looks for a static method. Without it, bind would exist only on
        // the companion.
        @JvmStatic
        fun bind(view: View) = FragmentMainBinding(view)
    }
}
