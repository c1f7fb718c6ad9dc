package app.ui

import android.content.Context
import app.blocking.LauncherAppearance
import app.blocking.PhotoWallpaper
import app.blocking.WallpaperFrame
import app.settings.WallpaperRepository
import app.source.SourceChange
import app.wallpaper.LauncherWallpaperRepository
import app.wallpaper.render.WallpaperSlot
import br.com.brasalix.kidsguardian.feature.launcher.AppearanceDto
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Aplica a aparência do launcher no papel de parede das telas Home e de bloqueio. As operações que
 * leem e gravam a aparência são serializadas por [mutex].
 */
class WallpaperApplier(
  context: Context,
  val prefs: WallpaperRepository,
) {
  val store = LauncherWallpaperRepository(context)

  val mutex = Mutex()

  // Chave do wallpaper -> (falhas seguidas, instante a partir do qual pode tentar de novo).
  val retryDelays = mutableMapOf<String, Pair<Int, Long>>()

  /**
   * CONFLATED keeps at most one unread signal, so trySend never suspends.
   */
  val signals = Channel<Unit>(Channel.CONFLATED)

  /** Sinal conflado, disparado quando uma aparência é gravada como pendente. */
  val wallpaperChanged = signals.receiveAsFlow()

  /**
   * Reconcilia a aparência do servidor; retorna mensagem de falha ou `null` em sucesso. Duas
   * etapas: (1) grava a aparência reconciliada quando algo mudou; (2) aplica no dispositivo.
   */
  suspend fun applyAppearance(dto: AppearanceDto, sentUpdatedAt: Long?): String? = mutex.withLock {
    val current = prefs.appearance.first()
    val pending = prefs.appearancePending.first()
    val next = AppearanceUtils.merge(
      current, AppearanceMapper.fromDto(dto, current), pending, sentUpdatedAt, System.currentTimeMillis(),
    )
    // Um base igual à contagem de boots atual não precisa mais ser gravado.
    val completedCapture = next.base != null && next.base == prefs.getBootCount()?.toLongOrNull()
    val base = if (completedCapture) null else next.base
    if (next.appearance != current || next.pending != pending || base != null) {
      prefs.saveAppearance(next.appearance, next.pending, base)
      clearRemovedScreens(current, next.appearance)
    }
    // Signal only on the change to pending. The conflated channel merges repeated sends anyway.
    if (next.pending && !pending) signals.trySend(Unit)
    applyToScreens(next.appearance, force = false)
  }

  /**
   * Aplica a aparência nas telas cujo wallpaper gravado difere dela. Sem [force], pula as telas
   * ainda em espera de nova tentativa. Devolve mensagem de falha, ou `null`.
   */
  suspend fun applyToScreens(appearance: LauncherAppearance, force: Boolean): String? {
    // This runs inside the callers' mutex. Mutex is not reentrant, so this method and
    // clearRemovedScreens must not lock it again.
    val now = System.currentTimeMillis()
    val savedHome = prefs.readWallpaperApplied("home")
    val savedLock = prefs.readWallpaperApplied("lock")
    val raw = buildSet {
      if (AppearanceUtils.refKey(appearance.homeWallpaper) != savedHome) add(WallpaperSlot.HOME)
      if (AppearanceUtils.refKey(appearance.lockWallpaper) != savedLock) add(WallpaperSlot.LOCK)
    }
    val slots = raw.filter { slot ->
      if (!force) {
        val retryKey = retryDelays[AppearanceUtils.refKey(
          if (slot == WallpaperSlot.HOME) appearance.homeWallpaper
          else appearance.lockWallpaper,
        )]
        // Without force, a screen whose frame is still inside its wait window is skipped.
        if ((retryKey?.second ?: 0L) > now) return@filter false
      }
      return@filter true
    }
    if (slots.isEmpty()) return null
    val failedPhotoSlots = LinkedHashSet<WallpaperSlot>()
    var fail = false
    // A frame used by both screens is applied once, with both slots together.
    val byFrame = slots.groupBy { if (it == WallpaperSlot.HOME) appearance.homeWallpaper else appearance.lockWallpaper }
    for ((frame, frameSlots) in byFrame) {
      val key = AppearanceUtils.refKey(frame)
      if (store.apply(frameSlots.toSet(), frame)) {
        // Success resets the failure count for this frame.
        retryDelays.remove(key)
        for (slot in frameSlots) {
          // Recording the key makes later calls skip this screen, because its comparison will
          // match.
          prefs.saveWallpaperApplied(if (slot == WallpaperSlot.HOME) "home" else "lock", key)
        }
      } else if (frame is PhotoWallpaper) {
        failedPhotoSlots.addAll(frameSlots)
      } else {
        // Espera exponencial a partir de 1 min, limitada a 30 min.
        val fails = retryDelays[key]?.first ?: 0
        // Exponential backoff: 0 prior failures waits 60 s, 1 waits 120 s, 4 waits 960 s, and 5 or
        // more hit the 30 min cap. The shift is bounded at 10, so it cannot overflow.
        retryDelays[key] = Pair(fails + 1, now + minOf(60_000L shl fails.coerceIn(0, 10), 1_800_000L))
        fail = true
      }
    }

    // Foto rejeitada: cai para o fundo padrão nas telas afetadas e grava como pendente.
    if (failedPhotoSlots.isNotEmpty()) {
      val fallback = appearance.copy(
        homeWallpaper = if (failedPhotoSlots.contains(WallpaperSlot.HOME) && appearance.homeWallpaper is PhotoWallpaper) AppearanceMapper.DEFAULT_BACKGROUND else appearance.homeWallpaper,
        lockWallpaper = if (failedPhotoSlots.contains(WallpaperSlot.LOCK) && appearance.lockWallpaper is PhotoWallpaper) AppearanceMapper.DEFAULT_BACKGROUND else appearance.lockWallpaper,
        // Sempre mais recente que a aparência substituída.
        updatedAt = maxOf(now, appearance.updatedAt + 1L),
      )
      prefs.saveAppearance(fallback, true, null)
      clearRemovedScreens(appearance, fallback)
      signals.trySend(Unit)
      // This is forced so the new default frames are not skipped by pending retry waits. If the
      // fallback applies, the caller still gets the message about the photo.
      return applyToScreens(fallback, force = true) ?: "Não foi possível usar a foto; usamos o fundo do tema."
    }
    return if (fail) "Não foi possível aplicar o papel de parede." else null
  }

  /**
   * Aplica a mudança vinda de [source] na aparência gravada. Sem mudança, apaga o wallpaper da
   * fonte se nenhuma tela o usa. Devolve mensagem de falha, ou `null`.
   */
  suspend fun applyFromSource(source: ElementCollection): String? = mutex.withLock {
    val current = prefs.appearance.first()
    val next = SourceChange.resolve(current, source, System.currentTimeMillis())
    if (next == null) {
      val frame = (source as? Wallpaper)?.ref
      if (frame != null) {
        // The source's frame is deleted only when neither screen still uses it.
        val orphan = if (frame == current.homeWallpaper || frame == current.lockWallpaper) null else frame
        if (orphan != null) store.delete(orphan)
      }
      return@withLock null
    }
    prefs.saveAppearance(next, true, null)
    signals.trySend(Unit)
    clearRemovedScreens(current, next)
    applyToScreens(next, force = true)
  }

  /**
   * Apaga os arquivos dos wallpapers de [from] que [to] não usa mais. Um wallpaper que continua em
   * qualquer uma das telas não é apagado.
   */
  suspend fun clearRemovedScreens(from: LauncherAppearance, to: LauncherAppearance) {
    // distinct keeps a frame shared by both screens from being deleted twice.
    listOfNotNull(from.homeWallpaper, from.lockWallpaper)
      .filter { it != to.homeWallpaper && it != to.lockWallpaper }
      .distinct()
      .forEach { store.delete(it) }
  }

  /** Reaplica a aparência gravada nas telas. Devolve mensagem de falha, ou `null`. */
  suspend fun refreshWallpaper(): String? = mutex.withLock {
    val current = prefs.appearance.first()
    applyToScreens(current, force = false)
  }

  /** The renderer photos are decoded and imported with. */
  val dataSource get() = store.renderer

  /** Applies a personalization change; returns the message to show, or null. */
  suspend fun submit(request: AppRequest): String? = applyFromSource(request)

  /** The wallpaper-changed signal, and a re-apply of the stored appearance, under the names the sync uses. */
  val flow get() = wallpaperChanged
  suspend fun fetch(): Any = refreshWallpaper().orEmpty()
}
