package br.com.brasalix.kidsguardian.feature.monitoring

import app.di.ComponentWrapper
import app.settings.WallpaperRepository
import kotlinx.coroutines.flow.first

/** The control pass: fetches this device's block status and stores it as the control state. */
class BlockStatusSync(private val api: BlockStatusApi, private val prefs: WallpaperRepository) {
    /** Before pairing (no device id) there is nothing to fetch; a failed fetch throws and keeps the stored state. */
    suspend fun syncNow() {
        val deviceId = prefs.deviceId.first() ?: return
        val status = api.fetchBlockStatus(deviceId)
        ComponentWrapper(prefs).updateBlockStatus(status.toControlState())
    }
}
