package json

import app.blocking.GradientWallpaper
import app.blocking.IconTheme
import app.blocking.PhotoWallpaper
import app.blocking.WallpaperFrame
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/** Field readers for the stored appearance JSON; a missing or mistyped field reads as null. */
object BitmapDecoder {
    fun readString(obj: JsonObject, key: String): String? =
        (obj.get(key) as? JsonPrimitive)?.takeIf { it.isString }?.asString

    fun readBoolean(obj: JsonObject, key: String): Boolean? =
        (obj.get(key) as? JsonPrimitive)?.takeIf { it.isBoolean }?.asBoolean

    /** Reads what encodeWallpaper wrote: {"type":"gradient","theme","index"} or {"type":"photo","path"}. */
    fun readWallpaper(obj: JsonObject): WallpaperFrame? =
        when (readString(obj, "type")) {
            "gradient" -> {
                val theme = readString(obj, "theme")?.let { name -> IconTheme.values().firstOrNull { it.name == name } }
                val index = (obj.get("index") as? JsonPrimitive)?.takeIf { it.isNumber }?.asInt
                if (theme != null && index != null) GradientWallpaper(theme, index) else null
            }
            "photo" -> readString(obj, "path")?.let(::PhotoWallpaper)
            else -> null
        }
}
