/*
 * Requests the tile's app by package, using the trimmed label or, when blank, the package name.
 */
package app.ui

internal suspend fun sendRequestCoroutine(
    model: GuardianViewModel,
    app: HomeTile,
): Any {
    val dto =
        AppRequestDto(
            packageName = app.pkg,
            label = app.label.trim().takeIf { value -> value.isNotEmpty() } ?: app.pkg,
        )
    return model.requester.requestApp(
        dto,
        "Pedido enviado aos responsáveis.",
    )
}
