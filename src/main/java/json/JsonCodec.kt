package json

import com.google.gson.Gson

/** Decodes JSON text with Gson. */
class JsonCodec(private val gson: Gson = Gson()) {
    fun <T> decode(type: Class<T>, json: String): T = gson.fromJson(json, type)
}
