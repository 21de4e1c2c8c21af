/*
 * Builds one row per saved board, in saved order. It answers through the fragment result
 * REQUEST_BOARD_LIST with a result code, the board and the edit mode under the BoardListKeys
 * names. Every way out answers once: a row tap with -1, and the cancel button or a cancel by back
 * or outside touch with 0 and no board.
 */
package com.meldatro.apps.hockeyboard.ui.main.boardlist

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.customview.customView
import com.meldatro.apps.hockeyboard.R
import constants.BoardListKeys
import model.BoardInfo

/**
 * The board list destination: the saved boards by name. A name picks the board (edit mode 0),
 * its Edit button picks it for editing (edit mode 1); cancel answers with result code 0.
 */
class BoardListDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val rows = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        for (board in BoardInfo.loadAll(context)) {
            val row = LinearLayout(context)
            row.addView(TextView(context).apply {
                text = board.name
                textSize = 18f
                setPadding(0, 24, 0, 24)
                setOnClickListener { answer(-1, board, 0) }
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            row.addView(Button(context).apply {
                setText(R.string.edit)
                setOnClickListener { answer(-1, board, 1) }
            })
            rows.addView(row)
        }
        // A scrollable custom view, so a long board list still fits.
        return MaterialDialog(requireContext())
            .title(R.string.board_list)
            .customView(view = rows, scrollable = true, horizontalPadding = true)
            .negativeButton(android.R.string.cancel) { answer(0, null, 0) }
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        answer(0, null, 0)
    }

    private fun answer(resultCode: Int, board: BoardInfo?, editMode: Int) {
        setFragmentResult("REQUEST_BOARD_LIST", bundleOf(
            BoardListKeys.resultCodeKey to resultCode,
            BoardListKeys.boardInfoKey to board,
            BoardListKeys.editModeKey to editMode
        ))
        // Only a pick dismisses the dialog from here.
        if (resultCode == -1) dismiss()
    }
}
