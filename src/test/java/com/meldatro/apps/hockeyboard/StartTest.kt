/*
 * Starts the main screen and checks its first state: the default menu, ad area and ball button are
 * shown, the second ball is hidden, there are twelve players and the board has its background
 * colour. It then draws the whole window into a bitmap and writes it as a PNG. NATIVE graphics
 * mode makes Robolectric render real pixels, so the saved image shows the screen.
 */
package com.meldatro.apps.hockeyboard

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.core.content.ContextCompat
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    /** Job 1; also the README's start command, which leaves the screen in target/screen.png. */
    @Test
    fun mainScreenComesUp() {
        val screen = Screen()
        val b = screen.b
        assertEquals(View.VISIBLE, b.defaultMenuLayout.visibility)
        assertEquals(View.VISIBLE, b.adLayout.visibility)
        assertEquals(View.VISIBLE, b.ballButton.visibility)
        assertEquals(View.GONE, b.secondBallButton.visibility)
        assertEquals(12, b.boardTouchView.playerList.size)
        assertEquals(ContextCompat.getColor(screen.activity, R.color.colorBoardBG),
            (b.boardBackgroundLayout.background as ColorDrawable).color)

        val root = screen.activity.window.decorView
        // Layout must have given non-zero sizes, since createBitmap throws on a zero width or
        // height.
        assertTrue(root.width > 0 && b.boardView.height > 0)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory; it is made absolute only for the printed
        // message.
        val png = File("target/screen.png").absoluteFile
        // PNG is lossless, so the quality of 100 has no effect; use closes the stream afterwards.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to $png")
    }
}
