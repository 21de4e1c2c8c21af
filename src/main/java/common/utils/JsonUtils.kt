/*
 * Wraps one Gson built once in the companion. fromJson takes a TypeToken, so generic element types
 * such as List<BoardItem> survive erasure.
 */
package common.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

/** The app's one Gson; maps with object keys (the drawing's paths) are written as key-value pairs. */
class JsonUtils private constructor() {
    private val gson: Gson = GsonBuilder().enableComplexMapKeySerialization().create()

    fun toJson(src: Any?): String = gson.toJson(src)

    /** Null for null or empty text. */
    fun <T> fromJson(json: String?, typeToken: TypeToken<T>): T? = gson.fromJson(json ?: "", typeToken.type)

    companion object {
        private val instance = JsonUtils()

        fun getInstance(): JsonUtils = instance
    }
}
