/*
 * Abstract base for spans that replace text content, adding nothing to ReplacementSpan.
 */
package R;

import android.text.style.ReplacementSpan;

public abstract class TextReplacementSpan extends ReplacementSpan {
}
