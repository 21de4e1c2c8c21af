// Stand-in for the outside drawing library's DrawView, written from MainFragment's calls: finger
// strokes drawn with the pen in force, undo, redo, clear, eraser, and every change reported to
// the DrawDataCallback. While locked it takes no touches, so they reach the views below it.
package com.divyanshu.draw.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import callback.DrawDataCallback

class DrawView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var paths = LinkedHashMap<MyPath, PaintOptions>()
        private set
    /** The strokes the last clear removed, which undo brings back. */
    var lastPaths = LinkedHashMap<MyPath, PaintOptions>()
        private set
    /** The undone strokes, which redo brings back. */
    var undonePaths = LinkedHashMap<MyPath, PaintOptions>()
        private set
    var paintOptions = PaintOptions()
        private set
    var isLocked = true
        private set

    private var currentPath: MyPath? = null
    private var callback: DrawDataCallback? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }

    fun setColor(color: Int) { paintOptions.color = color }
    fun setAlpha(alpha: Int) { paintOptions.alpha = alpha }
    fun setStrokeWidth(width: Float) { paintOptions.strokeWidth = width }
    fun setLineType(lineType: Int) { paintOptions.lineType = lineType }
    fun setBgColor(color: Int) = setBackgroundColor(color)
    fun setLock(lock: Boolean) { isLocked = lock }
    fun setDataCallbackEvent(callback: DrawDataCallback) { this.callback = callback }

    /** Undoes the last stroke; with no stroke left, brings back what the last clear removed. */
    fun undo() {
        if (paths.isEmpty() && lastPaths.isNotEmpty()) {
            paths = LinkedHashMap(lastPaths)
            lastPaths.clear()
        } else if (paths.isNotEmpty()) {
            val last = paths.keys.last()
            undonePaths[last] = paths.remove(last)!!
        }
        changed()
    }

    fun redo() {
        if (undonePaths.isEmpty()) return
        val last = undonePaths.keys.last()
        paths[last] = undonePaths.remove(last)!!
        changed()
    }

    /** Clears the strokes, so that undo can bring them back. */
    fun clearCanvas() {
        if (paths.isNotEmpty()) lastPaths = LinkedHashMap(paths)
        paths.clear()
        changed()
    }

    /** Clears the strokes and their history. */
    fun clearAll() {
        paths.clear()
        lastPaths.clear()
        undonePaths.clear()
        changed()
    }

    fun toggleEraser() { paintOptions.isEraserOn = !paintOptions.isEraserOn }
    fun isEraserOn() = paintOptions.isEraserOn

    fun restore(
        paths: LinkedHashMap<MyPath, PaintOptions>,
        lastPaths: LinkedHashMap<MyPath, PaintOptions>,
        undonePaths: LinkedHashMap<MyPath, PaintOptions>
    ) {
        this.paths = paths
        this.lastPaths = lastPaths
        this.undonePaths = undonePaths
        invalidate()
    }

    private fun changed() {
        invalidate()
        callback?.onDataChanged(hashMapOf("paths" to paths, "lastPaths" to lastPaths, "undonePaths" to undonePaths))
    }

    override fun onDraw(canvas: Canvas) {
        // A layer of its own, so that the eraser clears strokes and not the background.
        val layer = canvas.saveLayer(null, null)
        paths.forEach { (path, options) -> draw(canvas, path, options) }
        currentPath?.let { draw(canvas, it, paintOptions) }
        canvas.restoreToCount(layer)
    }

    private fun draw(canvas: Canvas, path: MyPath, options: PaintOptions) {
        paint.color = options.color
        paint.alpha = options.alpha * 255 / 100
        paint.strokeWidth = options.strokeWidth
        paint.xfermode = if (options.isEraserOn) PorterDuffXfermode(PorterDuff.Mode.CLEAR) else null
        paint.pathEffect = if (options.lineType == 1) {
            DashPathEffect(floatArrayOf(options.strokeWidth * 2, options.strokeWidth * 2), 0f)
        } else null
        canvas.drawPath(path.toPath(), paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (isLocked) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> currentPath = MyPath().apply { moveTo(event.x, event.y) }
            MotionEvent.ACTION_MOVE -> currentPath?.lineTo(event.x, event.y)
            MotionEvent.ACTION_UP -> currentPath?.let {
                it.lineTo(event.x, event.y)
                paths[it] = paintOptions.copy()
                undonePaths.clear()
                currentPath = null
                changed()
            }
        }
        invalidate()
        return true
    }
}
