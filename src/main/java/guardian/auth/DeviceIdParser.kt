package guardian.auth

import com.google.gson.JsonParser
import java.util.Base64

object DeviceIdParser {
  /**
   * The `deviceId` claim of [token], read from its payload: the second, base64url segment with the
   * padding stripped. Null if the token or the claim is missing or cannot be read.
   */
  @JvmStatic
  fun extractDeviceId(token: String?): String? = runCatching {
    // A token without a dot has no second segment and gives null.
    val segment = token?.split('.')?.getOrNull(1) ?: return null
    // Invalid base64url characters make the decoder throw, which gives null.
    val json = String(
      Base64.getUrlDecoder().decode(segment.trimEnd('=')),
      Charsets.UTF_8,
    )
    JsonParser.parseString(json).asJsonObject.get("deviceId")?.asString
  }.getOrNull()
}
