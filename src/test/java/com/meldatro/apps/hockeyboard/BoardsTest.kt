/*
 * Robolectric tests of creating, listing, picking, editing, deleting and sharing boards. Boards
 * are created through the new-board dialog. Checks read the saved list through BoardInfo.loadAll
 * and the board list's rows, where a row's child 0 is the name and child 1 the Edit button.
 */
package com.meldatro.apps.hockeyboard

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.customview.getCustomView
import common.utils.CommonUtils
import dialog.BoardInputView
import model.BoardInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BoardsTest {
    private val screen = Screen()
    private val b = screen.b

    /**
     * Names in saved order, which is creation order.
     */
    private fun names() = BoardInfo.loadAll(screen.activity).map { it.name }

    private fun typeName(name: String) {
        (screen.dialog().getCustomView() as BoardInputView).getBinding()!!.nameEditText.setText(name)
        screen.press(WhichButton.POSITIVE)
    }

    /** Opens the board list and taps the name (column 0) or the Edit button (1) of a row. */
    private fun openBoard(row: Int, column: Int) {
        screen.tap(b.boardListButton)
        val rows = screen.dialog().getCustomView() as ViewGroup
        screen.tap((rows.getChildAt(row) as ViewGroup).getChildAt(column))
    }

    /**
     * Each name goes through its own new-board dialog, so the boards get ids 1, 2 and so on in
     * order.
     */
    private fun create(vararg boards: String) = boards.forEach {
        screen.tap(b.newBoardButton)
        typeName(it)
    }

    @Test
    fun newBoardsAreListed() {
        create("Power play", "Penalty kill")
        assertEquals(listOf("Power play", "Penalty kill"), names())
        screen.tap(b.boardListButton)
        val rows = screen.dialog().getCustomView() as ViewGroup
        assertEquals("Penalty kill", ((rows.getChildAt(1) as ViewGroup).getChildAt(0) as TextView).text)
    }

    @Test
    fun pickedBoardIsApplied() {
        create("Power play", "Penalty kill")
        screen.tap(b.drawButton)
        // A stroke drawn before the pick must be gone afterwards.
        screen.drag(b.drawView, 10f, 10f, 50f, 50f)
        openBoard(1, 0)
        // Row 1 holds the second board, whose id BoardInfo.add made 2.
        assertEquals(BoardInfo(2, "Penalty kill"), screen.fragment.boardInfo)
        assertEquals(View.VISIBLE, b.selectedBoardLayout.visibility)
        assertEquals(View.GONE, b.captureLayout.visibility)
        assertEquals(View.VISIBLE, b.defaultMenuLayout.visibility)
        // Picking a board clears the drawing and locks it.
        assertEquals(0, b.drawView.paths.size)
        assertEquals(true, b.drawView.isLocked)
    }

    @Test
    fun cancelLeavesTheScreen() {
        create("Power play")
        screen.tap(b.boardListButton)
        screen.press(WhichButton.NEGATIVE)
        // Cancel answers with no board, so none is selected and the capture area stays shown.
        assertEquals(null, screen.fragment.boardInfo)
        assertEquals(View.VISIBLE, b.captureLayout.visibility)
        assertEquals(View.GONE, b.selectedBoardLayout.visibility)
    }

    @Test
    fun editRenameCloseAndDelete() {
        create("Power play", "Penalty kill")
        openBoard(0, 1)
        assertEquals(View.VISIBLE, b.editMenuLayout.visibility)
        assertEquals(View.GONE, b.defaultMenuLayout.visibility)
        screen.tap(b.editNameButton)
        // The edit-name dialog opens pre-filled with the current name.
        assertEquals("Power play", (screen.dialog().getCustomView() as BoardInputView).getBinding()!!.nameEditText.text.toString())
        typeName("Five on three")
        // Renaming keeps the board in its first place.
        assertEquals(listOf("Five on three", "Penalty kill"), names())
        screen.tap(b.closeEditButton)
        assertEquals(View.VISIBLE, b.defaultMenuLayout.visibility)

        openBoard(1, 1)
        // Delete asks for confirmation; the positive button removes the board and leaves edit
        // mode.
        screen.tap(b.deleteButton)
        screen.press(WhichButton.POSITIVE)
        assertEquals(listOf("Five on three"), names())
        assertEquals(View.VISIBLE, b.defaultMenuLayout.visibility)
        assertEquals(View.GONE, b.editMenuLayout.visibility)
    }

    @Test
    fun shareStartsAChooserWithTheBoardImage() {
        screen.tap(b.shareButton)
        val chooser = shadowOf(screen.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual send intent, which carries the JPEG as a stream URI.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("image/jpeg", send.type)
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
        // The image store takes no null bitmap: nothing is shared and the app goes on.
        CommonUtils.shareBitmap(screen.activity, null, "title", "message")
        assertNull(shadowOf(screen.activity).nextStartedActivity)
    }
}
