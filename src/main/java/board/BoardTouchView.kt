/*
 * Draws the draggable pieces over the rink and moves them by touch. Places are fractions of the
 * view's width and height, so they hold across size changes. refresh fills the two lists from the
 * prefs, and onTouchEvent edits the picked item in place. On finger up or cancel, both lists are
 * written back as JSON under PLAYERS and EQUIPMENT.
 */
package board

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.google.gson.reflect.TypeToken
import common.utils.CommonUtils
import common.utils.JsonUtils
import model.BoardItem
import kotlin.math.hypot

/**
 * The players layer: six players a team and, while IS_VISIBLE_BALL is set, the ball (a puck for
 * ice hockey). A finger drags the one under it; on release the places are saved in the prefs.
 */
class BoardTouchView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val playerList = mutableListOf<BoardItem>()
    val equipmentList = mutableListOf<BoardItem>()

    /**
     * A player's radius is 10dp in pixels, and the ball uses 0.6 of it. A touch within 1.5 radii
     * picks an item: at density 2, a 20px player is picked from up to 30px away.
     */
    private val radius = 10 * resources.displayMetrics.density
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var dragged: BoardItem? = null
    private var puck = false

    /**
     * Runs after the property initializers above it, which Kotlin executes in order, so the lists
     * and paint exist when refresh uses them.
     */
    init {
        refresh()
    }

    /**
     * Fills an empty list from the prefs, or with the default places; drops a hidden ball; reads
     * the hockey type, which makes the ball a puck.
     */
    fun refresh() {
        puck = CommonUtils.getIntPref(context, "HOCKEY_TYPE", 0) == 1
        if (playerList.isEmpty()) playerList.addAll(load(PLAYERS) ?: defaultPlayers())
        if (!CommonUtils.getBooleanPref(context, "IS_VISIBLE_BALL", false)) {
            equipmentList.clear()
        } else if (equipmentList.isEmpty()) {
            equipmentList.addAll(load(EQUIPMENT) ?: listOf(BoardItem(0.5f, 0.5f, BoardItem.BALL)))
        }
        invalidate()
    }

    /**
     * Blanks the saved JSON and the list, so refresh puts the default places back.
     */
    fun resetPlayers() {
        CommonUtils.saveStringPref(context, PLAYERS, "")
        playerList.clear()
        refresh()
    }

    fun resetEquipment() {
        CommonUtils.saveStringPref(context, EQUIPMENT, "")
        equipmentList.clear()
        refresh()
    }

    private fun load(key: String): List<BoardItem>? =
        JsonUtils.getInstance().fromJson(CommonUtils.getStringPref(context, key, ""),
            object : TypeToken<List<BoardItem>>() {})?.takeIf { it.isNotEmpty() }

    /**
     * Builds twelve players. For index i, the team is i/6 and x is 0.15 or 0.30 by i%6/3, mirrored
     * to 0.85 or 0.70 for team 1; y is 0.25, 0.5 or 0.75 by i%3. For example, i=10 gives (0.70,
     * 0.5) on team 1.
     */
    private fun defaultPlayers() = (0 until 12).map {
        val x = 0.15f + 0.15f * (it % 6 / 3)
        BoardItem(if (it < 6) x else 1 - x, 0.25f * (it % 3 + 1), it / 6)
    }

    override fun onDraw(canvas: Canvas) {
        // Players are drawn first and then the ball, so the ball appears on top of them.
        for (item in playerList + equipmentList) {
            paint.color = when (item.team) {
                0 -> Color.rgb(0xD3, 0x2F, 0x2F)
                1 -> Color.rgb(0x19, 0x76, 0xD2)
                else -> if (puck) Color.BLACK else Color.YELLOW
            }
            val r = if (item.team == BoardItem.BALL) radius * 0.6f else radius
            canvas.drawCircle(item.x * width, item.y * height, r, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // The ball is searched before the players, so it is the one picked when it lies on a
            // player. With nothing in reach, false is returned and the rest of the gesture is not
            // sent to this view.
            MotionEvent.ACTION_DOWN -> dragged = (equipmentList + playerList).firstOrNull {
                hypot(it.x * width - event.x, it.y * height - event.y) <= radius * 1.5f
            } ?: return false
            else -> dragged?.apply {
                // Clamped so an item dragged past an edge stays on the board.
                x = (event.x / width).coerceIn(0f, 1f)
                y = (event.y / height).coerceIn(0f, 1f)
            }
        }
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            CommonUtils.saveStringPref(context, PLAYERS, JsonUtils.getInstance().toJson(playerList))
            CommonUtils.saveStringPref(context, EQUIPMENT, JsonUtils.getInstance().toJson(equipmentList))
            dragged = null
        }
        invalidate()
        return true
    }

    companion object {
        const val PLAYERS = "PLAYER_LIST_INFO_JSON"
        const val EQUIPMENT = "EQUIPMENT_LIST_INFO_JSON"
    }
}
