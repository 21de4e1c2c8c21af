/*
 * A FrameLayout holding one single-line EditText, pre-filled with the given name when one is
 * passed. @JvmOverloads adds a constructor taking only the context, which leaves the field empty
 * with its hint.
 */
package dialog

import android.content.Context
import android.widget.EditText
import android.widget.FrameLayout
import com.meldatro.apps.hockeyboard.R

/** Content of the new-board and edit-name dialogs: one name field. */
class BoardInputView @JvmOverloads constructor(context: Context, name: String? = null) : FrameLayout(context) {
    class Binding(val nameEditText: EditText)

    private val binding = Binding(EditText(context).apply {
        setHint(R.string.board_name)
        setSingleLine()
        setText(name)
    })

    init {
        addView(binding.nameEditText)
    }

    fun getBinding(): Binding? = binding
}
