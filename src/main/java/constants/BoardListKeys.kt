/*
 * Names under which the board list's answer bundle stores its three values.
 */
package constants

/** Bundle keys of the board list's fragment result (REQUEST_BOARD_LIST). */
object BoardListKeys {
    const val resultCodeKey = "resultCode"
    const val editModeKey = "editMode"
    const val boardInfoKey = "boardInfo"
}
