// Stand-in for the outside drawing library's MyPath, written from MainFragment's calls: a stroke
// kept as its points (x, y pairs), so that it survives a JSON round trip.
package com.divyanshu.draw.widget

import android.graphics.Path

class MyPath {
    var points = ArrayList<Float>()

    fun moveTo(x: Float, y: Float) {
        points.clear()
        lineTo(x, y)
    }

    fun lineTo(x: Float, y: Float) {
        points.add(x)
        points.add(y)
    }

    fun toPath() = Path().apply {
        for (i in points.indices step 2) {
            if (i == 0) moveTo(points[0], points[1]) else lineTo(points[i], points[i + 1])
        }
    }
}
