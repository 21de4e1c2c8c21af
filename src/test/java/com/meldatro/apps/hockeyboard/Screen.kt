/*
 * Drives MainActivity for the tests the way a user would. It builds and starts the activity with
 * Robolectric, finds MainFragment inside the primary navigation fragment, and reaches its views
 * through the binding. Each action (tap, dialog button, colour pick, drag) ends with idle, which
 * runs the main looper for one second of scheduled time. That lets posted callbacks and delays
 * finish before a test checks state. Each new Screen is a new activity whose views start from the
 * same saved preferences.
 */
package com.meldatro.apps.hockeyboard

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.meldatro.apps.hockeyboard.ui.main.main.MainActivity
import com.meldatro.apps.hockeyboard.ui.main.main.MainFragment
import databinding.FragmentMainBinding
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Drives the app as a user does: MainActivity started by Robolectric, controls tapped. */
class Screen {
    /**
     * setup() takes the activity through create, start, resume and visible, so views are laid out
     * before any tap.
     */
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity get() = controller.get()
    /**
     * The fragment is looked up on every access rather than cached.
     */
    val fragment: MainFragment
        get() = activity.supportFragmentManager.primaryNavigationFragment!!
            .childFragmentManager.fragments.first { it is MainFragment } as MainFragment
    val b: FragmentMainBinding get() = fragment.binding!!

    fun tap(view: View) {
        view.performClick()
        idle()
    }

    /**
     * This throws a ClassCastException if the latest dialog is not a MaterialDialog.
     */
    fun dialog(): MaterialDialog = ShadowDialog.getLatestDialog() as MaterialDialog

    fun press(button: WhichButton) {
        dialog().getActionButton(button).performClick()
        idle()
    }

    /** Picks the colour at index of the open colour chooser and confirms it. */
    fun pickColor(index: Int) {
        // The grid must already have laid out the item at index; otherwise the view holder is null
        // and the call throws.
        val grid = dialog().findViewById<RecyclerView>(com.afollestad.materialdialogs.color.R.id.colorPresetGrid)!!
        grid.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        press(WhichButton.POSITIVE)
    }

    /** A finger put down at the first point, moved through the others and lifted. */
    fun drag(view: View, vararg points: Float) {
        // All events share one down time, and each event is i ms later than the first.
        val t = SystemClock.uptimeMillis()
        for (i in points.indices step 2) {
            // The first pair sends DOWN and the last pair sends UP. With only one pair, index 0
            // matches DOWN first, so UP is never sent. An odd count of floats throws when points[i
            // + 1] is read.
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                points.size - 2 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            // Coordinates are in the view's own space, since the event goes straight to it.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, points[i], points[i + 1], 0))
        }
        idle()
    }

    companion object {
        /**
         * idleFor advances the paused looper clock by one second and runs what falls due.
         */
        fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
}
