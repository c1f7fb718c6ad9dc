package br.com.brasalix.kidsguardian.feature.monitoring

/** The four rule sets fetched from the server and stored as raw JSON. */
enum class RuleType { APP_RULES, SCREEN_TIME, EXCLUDED, SITE_RULES }
