package app.blocking

/** Launcher color themes; stored and sent by name. */
enum class IconTheme { PADRAO, ROSA_BEBE, AZUL_BEBE, ROXO_LILAS }

/** Launcher fonts; SISTEMA is the platform default family. */
enum class FontOption { SISTEMA, NUNITO, FREDOKA, QUICKSAND, HYPERLEGIBLE }
