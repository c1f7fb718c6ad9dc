/*
 * Matches keys like name_12_r3_KIND, capturing the name, both numbers and the uppercase suffix.
 */
package app.ui;

import kotlin.text.Regex;

public abstract class KeyPatterns {
    public static final Regex KEY_PATTERN = new Regex("^(.+)_(\\d+)_r(\\d+)_([A-Z_]+)$");

}
