@file:Suppress("ClassName")

package br.com.brasalix.kidsguardian.feature.pairing

/** Hilt's ViewModel key module: the key marks the ViewModel as one the activity factory may create. */
object PairingViewModel_HiltModules { object KeyModule { @JvmStatic fun provide(): Boolean = true } }
