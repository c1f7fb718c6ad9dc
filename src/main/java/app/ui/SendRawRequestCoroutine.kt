/*
 * Trims the typed name. Blank input such as "  " returns a prompt string without a request;
 * otherwise the app is requested by label with no package name.
 */
package app.ui

internal suspend fun sendRawRequestCoroutine(
    model: GuardianViewModel,
    raw: String,
): Any {
    val dto =
        raw.trim().takeIf(String::isNotEmpty)?.let { value ->
            AppRequestDto(label = value, packageName = null)
        }
    val result =
        if (dto == null) {
            "Digite o nome do app."
        } else {
            model.requester.requestApp(
                dto,
                "Pedido enviado!",
            )
        }
    return result
}
