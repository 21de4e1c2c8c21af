/*
 * add, rename and delete each load the whole saved list, change it and store it back. The
 * Parcelable part writes id then name and reads them back in that order. That is how a board
 * travels in the board list's result bundle.
 */
package model

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.reflect.TypeToken
import common.utils.CommonUtils
import common.utils.JsonUtils

/** A saved board. The boards are kept as a JSON list in the prefs under BOARD_LIST_INFO_JSON. */
data class BoardInfo(var id: Long = 0, var name: String? = null) : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<BoardInfo> {
            override fun createFromParcel(source: Parcel) = BoardInfo(source.readLong(), source.readString())
            override fun newArray(size: Int) = arrayOfNulls<BoardInfo>(size)
        }

        private const val KEY = "BOARD_LIST_INFO_JSON"

        fun loadAll(context: Context?): MutableList<BoardInfo> =
            JsonUtils.getInstance().fromJson(CommonUtils.getStringPref(context, KEY, ""),
                object : TypeToken<MutableList<BoardInfo>>() {}) ?: mutableListOf()

        private fun saveAll(context: Context?, boards: List<BoardInfo>) =
            CommonUtils.saveStringPref(context, KEY, JsonUtils.getInstance().toJson(boards))

        fun add(context: Context?, name: String?) {
            val boards = loadAll(context)
            // The new id is one more than the largest, or 1 for an empty list. For example, ids 1
            // and 3 give 4, and deleting the highest id lets the next board reuse it.
            boards.add(BoardInfo((boards.maxOfOrNull { it.id } ?: 0) + 1, name))
            saveAll(context, boards)
        }

        fun rename(context: Context?, id: Long, name: String?) {
            // Renames in place, so the board keeps its position in the list.
            saveAll(context, loadAll(context).onEach { if (it.id == id) it.name = name })
        }

        fun delete(context: Context?, id: Long) {
            saveAll(context, loadAll(context).filter { it.id != id })
        }
    }
}
