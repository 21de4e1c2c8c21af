// Stand-in for the outside drawing library's PaintOptions, written from MainFragment's calls: the
// pen a stroke was drawn with. alpha runs from 0 to 100; lineType is 0 solid, 1 dashed.
package com.divyanshu.draw.widget

import android.graphics.Color

data class PaintOptions(
    var color: Int = Color.BLACK,
    var strokeWidth: Float = 10f,
    var alpha: Int = 100,
    var isEraserOn: Boolean = false,
    var lineType: Int = 0
)
