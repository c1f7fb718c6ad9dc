@file:Suppress("ClassName")

package br.com.brasalix.kidsguardian.feature.launcher

/** Hilt's ViewModel key modules: each key marks its ViewModel as one the activity factory may create. */
object HomeViewModel_HiltModules { object KeyModule { @JvmStatic fun provide(): Boolean = true } }

object ManualBlockViewModel_HiltModules { object KeyModule { @JvmStatic fun provide(): Boolean = true } }

object PersonalizeViewModel_HiltModules { object KeyModule { @JvmStatic fun provide(): Boolean = true } }

object SupervisorLockViewModel_HiltModules { object KeyModule { @JvmStatic fun provide(): Boolean = true } }
