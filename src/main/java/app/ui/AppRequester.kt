package app.ui

import android.util.Log
import logging.LogFormat
import app.settings.WallpaperRepository
import kotlinx.coroutines.flow.firstOrNull
import java.util.concurrent.CancellationException

/** Envia o pedido de um app em nome do aparelho pareado. */
class AppRequester(
    val api: DeviceApi,
    val prefs: WallpaperRepository,
) {
    /** The id the panel gave the last request sent; null when it failed or gave none. */
    @Volatile var lastRequestId: String? = null

    /**
     * Envia o pedido já montado. Retorna a mensagem a exibir: o [name] em
     * sucesso, ou uma frase legível quando o aparelho não foi pareado ou o
     * envio falhou. A falha não derruba o app; devolve a frase.
     */
    suspend fun requestApp(app: AppRequestDto, name: String): String {
        lastRequestId = null
        // A missing installed id means the device was never paired, so nothing is sent and the
        // pairing message is returned.
        val id = prefs.deviceId.firstOrNull()
            ?: return "Este aparelho ainda não foi pareado."
        return try {
            lastRequestId = api.requestApp(id, app).id
            name
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e("Guardian.AppRequester", LogFormat.format("request-app failed"), e)
            "Não foi possível enviar o pedido. Tente de novo."
        }
    }
}
