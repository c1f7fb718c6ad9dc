/*
 * Holds lowercase install words, where Set lookup is case-sensitive so "Install" is not a member,
 * and a price regex that matches "$" or "4,9" inside "4,99".
 */
package app.blocking2;

import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.text.Regex;

/** Palavras de instalação e padrão de preço. */
public abstract class TextPatterns {
   public static final Set INSTALL_KEYWORDS = SetsKt.setOf(new String[]{"instalar", "install", "obter", "get"});
   public static final Regex PRICE_PATTERN = new Regex("(r\\$|\\$|€|\\d+[.,]\\d)");
}
