/*
 * Stores a colour, opacity and radius set from outside and redraws on each change; onDraw combines
 * the three.
 */
package drawing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Preview of the pen: a circle of the given radius, colour and opacity (0 to 100). */
class CircleView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var color = Color.BLACK
    private var opacity = 100
    var circleRadius = 10f
        private set

    fun setColor(color: Int) {
        this.color = color
        invalidate()
    }

    /**
     * An Int overload, separate from View.setAlpha(Float), so the view's own alpha is left
     * untouched.
     */
    fun setAlpha(opacity: Int) {
        this.opacity = opacity
        invalidate()
    }

    fun setCircleRadius(radius: Float) {
        circleRadius = radius
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        paint.color = color
        // Opacity scales the colour's own alpha: an opaque colour at opacity 40 gives 255 * 40 /
        // 100 = 102.
        paint.alpha = Color.alpha(color) * opacity / 100
        // The radius is capped at half the smaller side, so the circle always fits the view.
        canvas.drawCircle(width / 2f, height / 2f, minOf(circleRadius, width / 2f, height / 2f), paint)
    }
}
