package app.install

/** The manual-block gate the Play Store window's manual-block watch follows (its lockedState). */
typealias BlockGate = LockStateHolder
