/*
 * Backs Kotlin's AbstractPlatformRandom with Java's ThreadLocalRandom.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package util.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import kotlin.random.AbstractPlatformRandom

/** Provides random features backed by [ThreadLocalRandom] */
internal class ThreadLocalRandomProvider : AbstractPlatformRandom() {
  /**
   * Read anew on each access, so every call uses the calling thread's own generator.
   */
  override val impl: Random
    get() = ThreadLocalRandom.current()
}
