package app.ui

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry

/** A lifecycle the dispatcher moves back to paused (RESUMED → STARTED). */
internal typealias LifecycleHolder = LifecycleRegistry

internal fun LifecycleHolder.setStatePaused() = handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
