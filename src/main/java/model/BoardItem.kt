/*
 * Mutable coordinates let dragging move an item without copying it.
 */
package model

/** A player (team 0 or 1) or the ball (BALL) on the board, placed in fractions of its size. */
data class BoardItem(var x: Float = 0f, var y: Float = 0f, var team: Int = 0) {
    companion object {
        const val BALL = 2
    }
}
