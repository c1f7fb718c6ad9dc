package app.ui

/** Roda [AppearanceSync.fetch] para esta instância e devolve o resultado. */
internal suspend fun AppearanceSync.sync(): Any? = AppearanceSync.fetch(this)
