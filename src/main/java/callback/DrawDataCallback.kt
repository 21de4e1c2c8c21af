/*
 * Listener through which the drawing's path maps are passed on after each change.
 */
package callback

import java.util.HashMap

/** Told of every change of the drawing: "paths", "lastPaths" and "undonePaths". */
interface DrawDataCallback {
    fun onDataChanged(results: HashMap<*, *>?)
}
