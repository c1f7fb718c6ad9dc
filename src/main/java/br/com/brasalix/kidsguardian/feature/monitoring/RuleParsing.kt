package br.com.brasalix.kidsguardian.feature.monitoring

import java.time.LocalTime

/** A lower-case host name of at least two labels, e.g. "example.com". */
val DOMAIN_PATTERN = Regex("^(?=.{1,253}$)([a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?\\.)+[a-z][a-z0-9-]{0,62}$")

/** "HH:mm" or "HH:mm:ss"; null or unparsable gives null. */
fun parseLocalTime(value: String?): LocalTime? = value?.let { runCatching { LocalTime.parse(it.trim()) }.getOrNull() }
