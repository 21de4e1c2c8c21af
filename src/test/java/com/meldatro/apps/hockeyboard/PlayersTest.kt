/*
 * Checks the board's players and ball: dragging them, keeping their places across a restart,
 * handing touches to the drawing layer while it is unlocked, hiding the ball, refreshing from
 * saved places and clearing the board. Positions are fractions of boardBackgroundLayout's size, so
 * move turns them into pixels before dragging. A second Screen reads back what the first one
 * saved.
 */
package com.meldatro.apps.hockeyboard

import com.afollestad.materialdialogs.WhichButton
import common.utils.CommonUtils
import model.BoardItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlayersTest {
    private val screen = Screen()
    private val b = screen.b
    private val players = b.boardTouchView
    private val board = b.boardBackgroundLayout

    /** Drags what lies at (fx, fy), in fractions of the board, to (tx, ty). */
    private fun move(fx: Float, fy: Float, tx: Float, ty: Float) {
        val w = board.width.toFloat()
        val h = board.height.toFloat()
        // The midpoint adds a MOVE between DOWN and UP, so the item is actually dragged.
        screen.drag(board, fx * w, fy * h, (fx + tx) / 2 * w, (fy + ty) / 2 * h, tx * w, ty * h)
    }

    @Test
    fun playersAndBallMoveAndKeepTheirPlaces() {
        screen.tap(b.ballButton)
        assertTrue(b.ballButton.isSelected)
        // Player 0 starts at (0.15, 0.25).
        move(0.15f, 0.25f, 0.5f, 0.1f)
        move(0.85f, 0.75f, 0.6f, 0.9f)
        // The ball appears at the centre (0.5, 0.5) once the ball button shows it.
        move(0.5f, 0.5f, 0.4f, 0.4f)
        val next = Screen().b.boardTouchView
        assertEquals(BoardItem(0.5f, 0.1f, 0), next.playerList[0])
        // Player 8 starts at (0.85, 0.75); its y is compared within 0.001.
        assertEquals(0.9f, next.playerList[8].y, 0.001f)
        assertEquals(listOf(BoardItem(0.4f, 0.4f, BoardItem.BALL)), next.equipmentList)
    }

    @Test
    fun drawingTakesTheTouchesWhileUnlocked() {
        screen.tap(b.drawButton)
        move(0.15f, 0.25f, 0.5f, 0.1f)
        // While drawing is unlocked, the drag becomes one stroke and player 0 stays where it was.
        assertEquals(BoardItem(0.15f, 0.25f, 0), players.playerList[0])
        assertEquals(1, b.drawView.paths.size)
    }

    @Test
    fun ballButtonShowsAndHidesTheBall() {
        screen.tap(b.ballButton)
        move(0.5f, 0.5f, 0.4f, 0.4f)
        screen.tap(b.ballButton)
        assertTrue(players.equipmentList.isEmpty())
        // Hiding the ball stores an empty string as the equipment JSON and false for
        // IS_VISIBLE_BALL.
        assertEquals("", CommonUtils.getStringPref(screen.activity, "EQUIPMENT_LIST_INFO_JSON", null))
        assertEquals(false, CommonUtils.getBooleanPref(screen.activity, "IS_VISIBLE_BALL", true))
        screen.tap(b.ballButton)
        // Shown again, the ball returns to the centre, not to where it was dragged.
        assertEquals(listOf(BoardItem(0.5f, 0.5f, BoardItem.BALL)), players.equipmentList)
    }

    /** refresh refills emptied lists from what was saved; reset drops it for the default places. */
    @Test
    fun refreshReadsSavedPlacesAndClearBoardResetsThem() {
        screen.tap(b.ballButton)
        move(0.15f, 0.25f, 0.5f, 0.1f)
        move(0.5f, 0.5f, 0.4f, 0.4f)
        // Only the in-memory lists are emptied, so refresh has to read the saved places.
        players.playerList.clear()
        players.equipmentList.clear()
        players.refresh()
        assertEquals(BoardItem(0.5f, 0.1f, 0), players.playerList[0])
        assertEquals(0.4f, players.equipmentList.single().x)

        screen.tap(b.drawButton)
        screen.drag(b.drawView, 10f, 10f, 50f, 50f)
        screen.tap(b.clearBoardButton)
        screen.press(WhichButton.POSITIVE)
        // After the confirmed clear, player 0 is back at its start and the ball is back at the
        // centre.
        assertEquals(BoardItem(0.15f, 0.25f, 0), players.playerList[0])
        assertEquals(0.5f, players.equipmentList.single().x)
        assertTrue(b.drawView.paths.isEmpty() && b.drawView.isLocked && !b.drawButton.isSelected)
        // The default places are saved too, so a new start shows them.
        assertEquals(BoardItem(0.15f, 0.25f, 0), Screen().b.boardTouchView.playerList[0])
    }
}
