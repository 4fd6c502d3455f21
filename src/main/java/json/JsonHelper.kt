package json

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** JSON to and from objects, through one Gson. */
object JsonHelper {
    /**
     * Gson instances are thread-safe, so one serves every caller.
     */
    private val gson = Gson()

    /**
     * The TypeToken keeps the element type, which a plain List class would lose.
     */
    fun <T> listFromJson(json: String, type: TypeToken<List<T>>): List<T> = gson.fromJson(json, type.type)

    fun <T> fromJson(json: String, type: Class<T>): T = gson.fromJson(json, type)

    fun toJson(value: Any): String = gson.toJson(value)
}
