package board

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The rink's lines over the board colour: field hockey (type 0) with shooting circles, or ice
 * hockey (type 1) with rounded boards, blue lines and creases. Ground style 1 shows one half.
 */
class BoardView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var hockeyType = 0
    private var groundStyleType = 0
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }

    fun getHockeyType() = hockeyType
    fun getGroundStyleType() = groundStyleType

    fun setHockeyType(type: Int) {
        hockeyType = type
        invalidate()
    }

    fun setGroundStyleType(type: Int) {
        groundStyleType = type
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val margin = 8 * resources.displayMetrics.density
        val rink = RectF(margin, margin, width - margin, height - margin)
        // Doubling the width puts the rink's centre at the view's right margin, so only the left
        // half shows. For example, width 1000 and margin 16 give a rink from 16 to 1968 with its
        // centre at 984.
        if (groundStyleType == 1) rink.right += rink.width()
        val h = rink.height()
        paint.color = Color.WHITE
        if (hockeyType == 1) canvas.drawRoundRect(rink, h / 5, h / 5, paint) else canvas.drawRect(rink, paint)
        canvas.drawCircle(rink.centerX(), rink.centerY(), h / 8, paint)
        for (end in listOf(rink.left, rink.right)) {
            // +1 at the left end and -1 at the right end, so every offset points into the rink.
            val inward = if (end == rink.left) 1 else -1
            if (hockeyType == 1) {
                canvas.drawLine(end + inward * rink.width() / 3, rink.top, end + inward * rink.width() / 3, rink.bottom, paint)
                canvas.drawLine(end + inward * h / 6, rink.top + h / 20, end + inward * h / 6, rink.bottom - h / 20, paint)
                canvas.drawCircle(end + inward * h / 6, rink.centerY(), h / 12, paint)
            } else {
                canvas.drawLine(end + inward * rink.width() / 4, rink.top, end + inward * rink.width() / 4, rink.bottom, paint)
                // A half circle of radius h/3 around the end's midpoint. From the left end it
                // sweeps from top through right to bottom; from the right end, from bottom through
                // left to top.
                canvas.drawArc(RectF(end - h / 3, rink.centerY() - h / 3, end + h / 3, rink.centerY() + h / 3),
                    if (inward == 1) -90f else 90f, 180f, false, paint)
            }
        }
        paint.color = if (hockeyType == 1) Color.RED else Color.WHITE
        canvas.drawLine(rink.centerX(), rink.top, rink.centerX(), rink.bottom, paint)
    }
}
