package br.com.brasalix.kidsguardian.feature.monitoring

import android.content.Context

/** Holds a [Context]. */
class ContextHolder(
    val context: Context,
)
