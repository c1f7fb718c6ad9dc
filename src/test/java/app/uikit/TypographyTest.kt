/*
 * Checks that fontFamilyFor gives each FontOption a distinct family, comparing the option count
 * with the size of the set of families.
 */
package app.uikit

import app.blocking.FontOption
import org.junit.Assert.assertEquals
import org.junit.Test

class TypographyTest {
    @Test
    fun eachFontOptionHasAFamilyOfItsOwn() {
        assertEquals(FontOption.values().size, FontOption.values().map(::fontFamilyFor).toSet().size)
    }
}
