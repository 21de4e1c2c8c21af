/*
 * Exercises the drawing layer of the main screen through real taps and drags on a freshly started
 * MainActivity. The tests cover unlocking with the draw button, stroking, choosing pen colour,
 * width, opacity and line type, moving the panel, and undo, redo, clear and reset. Persistence is
 * checked by building a second Screen, whose new activity reads the same saved preferences, and
 * comparing its DrawView with the first. Every stroke follows the same zigzag from its x, so
 * strokes are told apart by their first point.
 */
package com.meldatro.apps.hockeyboard

import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.afollestad.materialdialogs.WhichButton
import common.utils.CommonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DrawingTest {
    private val screen = Screen()
    private val b = screen.b
    private val draw = b.drawView
    /**
     * A missing key reads as -1, the default given here.
     */
    private fun pref(key: String) = CommonUtils.getIntPref(screen.activity, key, -1)
    /**
     * Three points give DOWN at (x, 20), MOVE at (x+30, 60) and UP at (x+40, 90).
     */
    private fun stroke(x: Float) = screen.drag(draw, x, 20f, x + 30f, 60f, x + 40f, 90f)

    @Test
    fun drawUnlocksStrokesAndLocksAgain() {
        // Before the draw button is tapped, the DrawView is locked and ignores touches, so the
        // stroke leaves no path.
        stroke(10f)
        assertTrue(draw.paths.isEmpty())
        screen.tap(b.drawButton)
        assertFalse(draw.isLocked)
        assertEquals(View.VISIBLE, b.drawPanel.visibility)
        stroke(10f)
        // DOWN, MOVE and UP each add one x, y pair, so x = 10 yields these six values.
        assertEquals(listOf(10f, 20f, 40f, 60f, 50f, 90f), draw.paths.keys.single().points)
        // The saved JSON holds 50.0, the x of the lifted point, so the finished stroke was stored.
        assertTrue(CommonUtils.getStringPref(screen.activity, "DRAW_INFO_JSON", "")!!.contains("50.0"))
        screen.tap(b.drawButton)
        assertTrue(draw.isLocked)
        assertEquals(View.GONE, b.drawPanel.visibility)
    }

    @Test
    fun penAndDrawingAreKeptForTheNextStart() {
        screen.tap(b.drawButton)
        screen.tap(b.paletteLayout.paletteColor7View)
        // A scale of 1.5 marks the chosen palette colour.
        assertEquals(1.5f, b.paletteLayout.paletteColor7View.scaleX)
        screen.tap(b.widthButton)
        // A press and lift at 90% of the slider's width sets a high width; the test only requires
        // it to be above 40.
        screen.drag(b.widthSlider, b.widthSlider.width * 0.9f, 10f, b.widthSlider.width * 0.9f, 10f)
        screen.tap(b.opacityButton)
        // Half the slider's width is expected to give an opacity between 40 and 60.
        screen.drag(b.opacitySlider, b.opacitySlider.width / 2f, 10f, b.opacitySlider.width / 2f, 10f)
        screen.tap(b.lineTypeButton)
        screen.tap(b.dashedLineButton)
        stroke(10f)
        // The stroke's pen is a copy taken when the finger lifts, so it carries all four choices
        // made above.
        val pen = draw.paths.values.single()
        assertEquals(ContextCompat.getColor(screen.activity, R.color.paletteColor7), pen.color)
        assertEquals(1, pen.lineType)
        assertEquals(b.widthSlider.value, pen.strokeWidth)
        assertTrue(pen.strokeWidth > 40f && pen.alpha in 40..60)
        // The pen's alpha equals the slider value, so alpha stays on the slider's scale rather
        // than 0..255.
        assertEquals(pen.alpha, b.opacitySlider.value.toInt())
        // The test expects index 1 to be stored for this palette view.
        assertEquals(1, pref("DRAW_PALETTE_COLOR_INDEX"))

        // A second Screen starts a new activity that reads what the first one saved.
        val next = Screen().b
        assertEquals(draw.paths.keys.single().points, next.drawView.paths.keys.single().points)
        // Forcing isEraserOn to false makes the comparison ignore the restored eraser flag.
        assertEquals(pen, next.drawView.paintOptions.copy(isEraserOn = false))
        assertEquals(1.5f, next.paletteLayout.paletteColor7View.scaleX)
        assertTrue(next.dashedLineButton.isSelected)
        // The width preview circle's radius shows the restored stroke width.
        assertEquals(pen.strokeWidth, next.widthCircleView.circleRadius)
    }

    @Test
    fun customAndBackgroundColoursAreChosen() {
        screen.tap(b.drawButton)
        screen.tap(b.paletteLayout.customColorButton)
        // Item 1 of the colour chooser is expected to be R.color.color_266A72.
        screen.pickColor(1)
        val custom = ContextCompat.getColor(screen.activity, R.color.color_266A72)
        assertEquals(custom, draw.paintOptions.color)
        // Choosing a custom colour stores index 8 along with the colour itself.
        assertEquals(8, pref("DRAW_PALETTE_COLOR_INDEX"))
        assertEquals(custom, pref("DRAW_PALETTE_CUSTOM_COLOR"))
        assertEquals(custom, b.paletteLayout.customColorView.imageTintList!!.defaultColor)
        // A new start keeps the custom colour view marked as chosen.
        assertEquals(1.5f, Screen().b.paletteLayout.customColorView.scaleX)

        screen.tap(b.backgroundColorButton)
        // Item 0 of the background chooser stores black.
        screen.pickColor(0)
        assertEquals(Color.BLACK, pref("DRAW_BACKGROUND_COLOR"))
    }

    @Test
    fun panelMovesBetweenItsHeights() {
        // Converts dp to pixels at this screen's density, to match translationY.
        fun dp(value: Int) = value * screen.activity.resources.displayMetrics.density
        screen.tap(b.drawButton)
        // Opening the drawing panel shifts it down by 56 dp; a translationY of 0 shows it whole.
        assertEquals(dp(56), b.drawPanel.translationY)
        screen.tap(b.paletteButton)
        assertEquals(0f, b.drawPanel.translationY)
        assertEquals(View.VISIBLE, b.paletteLayout.root.visibility)
        assertEquals(View.GONE, b.widthSlider.visibility)
        screen.tap(b.paletteButton)
        assertEquals(dp(56), b.drawPanel.translationY)
        screen.tap(b.panelToggleButton)
        // The toggle moves the panel between 56 dp and 112 dp down.
        assertEquals(dp(112), b.drawPanel.translationY)
        screen.tap(b.panelToggleButton)
        assertEquals(dp(56), b.drawPanel.translationY)
    }

    @Test
    fun undoClearResetEraserAndRedo() {
        screen.tap(b.drawButton)
        stroke(10f)
        stroke(100f)
        // Two strokes followed by one undo leave the first stroke only.
        screen.tap(b.undoButton)
        assertEquals(1, draw.paths.size)
        // A long press on the touch mode button brings the undone stroke back, like redo.
        b.touchModeButton.performLongClick()
        assertEquals(2, draw.paths.size)
        screen.tap(b.clearCanvasButton)
        assertTrue(draw.paths.isEmpty())
        // Undo right after a clear restores both cleared strokes at once.
        screen.tap(b.undoButton)
        assertEquals(2, draw.paths.size)
        // A tap on the touch mode button turns the eraser on and marks the button as selected.
        screen.tap(b.touchModeButton)
        assertTrue(draw.isEraserOn() && b.touchModeButton.isSelected)
        stroke(10f)
        // The eraser stroke is kept as a path whose pen has the eraser flag set.
        assertTrue(draw.paths.values.last().isEraserOn)
        screen.tap(b.resetButton)
        // Reset asks for confirmation, and only the positive button clears the drawing.
        screen.press(WhichButton.POSITIVE)
        assertTrue(draw.paths.isEmpty())
    }

    /** Undo after a clear, redo after an undo, and the restore of all three maps at a new start. */
    @Test
    fun historyIsRestoredWhole() {
        screen.tap(b.drawButton)
        stroke(10f)
        stroke(100f)
        stroke(150f)
        // After the undo, paths holds 2 strokes and undonePaths holds 1; the clear then moves the
        // 2 into lastPaths.
        screen.tap(b.undoButton)
        screen.tap(b.clearCanvasButton)
        val next = Screen().b.drawView
        assertEquals(listOf(0, 2, 1), listOf(next.paths.size, next.lastPaths.size, next.undonePaths.size))
        // Undo on an empty canvas brings back the 2 cleared strokes. Redo then appends the undone
        // third stroke, so insertion order gives 10, 100, 150.
        next.undo()
        next.redo()
        assertEquals(3, next.paths.size)
        assertEquals(listOf(10f, 100f, 150f), next.paths.keys.map { it.points[0] })
    }
}
