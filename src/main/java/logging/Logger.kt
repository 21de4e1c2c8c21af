/*
 * Writes debug messages to Logcat under the HockeyBoard tag.
 */
package logging

import android.util.Log

object Logger {
    fun d(message: String) {
        Log.d("HockeyBoard", message)
    }
}
