@file:Suppress("ClassName")

package br.com.brasalix.kidsguardian.feature.status

/** Hilt's ViewModel key modules: each key marks its ViewModel as one the activity factory may create. */
object PermissionsWizardViewModel_HiltModules { object KeyModule { @JvmStatic fun provide(): Boolean = true } }

object StatusViewModel_HiltModules { object KeyModule { @JvmStatic fun provide(): Boolean = true } }
