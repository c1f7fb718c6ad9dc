/*
 * Maps each FontOption to a Compose FontFamily. Every bundled family is built lazily from a single
 * variable font resource set to weights 400, 600 and 700. The file-level opt-in is there for the
 * FontVariation API, and withFontFamily is the small helper the theme uses to apply a family to
 * each text style.
 */
@file:OptIn(androidx.compose.ui.text.ExperimentalTextApi::class)

package app.uikit

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import br.com.brasalix.kidsguardian.R
import app.blocking.FontOption

/**
 * Only these weights are declared, so a style asking for another weight is matched among these
 * three.
 */
private val fontWeights: List<Int> = listOf(400, 600, 700)
/**
 * Each Font entry points at the same resource and sets its weight axis, so one font file provides
 * all three weights.
 */
private fun createVariableFontFamily(resourceId: Int): FontFamily =
    FontFamily(
        fontWeights.map { weight ->
            Font(
                resourceId,
                weight = FontWeight(weight),
                variationSettings = FontVariation.Settings(FontVariation.weight(weight)),
            )
        },
    )

/**
 * Lazy, so a resource is loaded only when its option is first selected, and the built family is
 * reused after that.
 */
private val nunitoFontFamily by lazy { createVariableFontFamily(R.font.permanent_marker) }
private val fredokaFontFamily by lazy { createVariableFontFamily(R.font.fredoka) }
private val quicksandFontFamily by lazy { createVariableFontFamily(R.font.quicksand) }
private val hyperlegibleFontFamily by lazy { createVariableFontFamily(R.font.hyperlegible) }

/**
 * Exhaustive with no else branch, so a new FontOption must be mapped here before the code
 * compiles.
 */
fun fontFamilyFor(id: FontOption): FontFamily =
    when (id) {
        // SISTEMA uses the platform default family and loads no font resource.
        FontOption.SISTEMA -> FontFamily.Default
        FontOption.NUNITO -> nunitoFontFamily
        FontOption.FREDOKA -> fredokaFontFamily
        FontOption.QUICKSAND -> quicksandFontFamily
        FontOption.HYPERLEGIBLE -> hyperlegibleFontFamily
    }

/**
 * copy changes only fontFamily; size, weight and every other attribute of the style are kept.
 */
fun TextStyle.withFontFamily(fontFamily: FontFamily): TextStyle = copy(fontFamily = fontFamily)
