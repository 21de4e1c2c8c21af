/*
 * Holds the three stroke maps, each mapping a path to the paint options it was drawn with.
 * toJsonString writes the whole object with the shared Gson, whose complex-key setting stores each
 * path key together with its options. The fields are nullable because Gson can set them to null
 * from saved text.
 */
package com.meldatro.apps.hockeyboard.data

import com.divyanshu.draw.widget.MyPath
import com.divyanshu.draw.widget.PaintOptions
import common.utils.JsonUtils

/** The drawing as saved under DRAW_INFO_JSON: strokes, strokes a clear removed, undone strokes. */
class DrawInfoData {
    private var paths: LinkedHashMap<MyPath, PaintOptions>? = LinkedHashMap()
    private var lastPaths: LinkedHashMap<MyPath, PaintOptions>? = LinkedHashMap()
    private var undonePaths: LinkedHashMap<MyPath, PaintOptions>? = LinkedHashMap()

    fun getPaths() = paths
    fun getLastPaths() = lastPaths
    fun getUndonePaths() = undonePaths

    fun setPaths(paths: LinkedHashMap<MyPath, PaintOptions>) { this.paths = paths }
    fun setLastPaths(lastPaths: LinkedHashMap<MyPath, PaintOptions>) { this.lastPaths = lastPaths }
    fun setUndonePaths(undonePaths: LinkedHashMap<MyPath, PaintOptions>) { this.undonePaths = undonePaths }

    fun toJsonString(): String = JsonUtils.getInstance().toJson(this)
}
