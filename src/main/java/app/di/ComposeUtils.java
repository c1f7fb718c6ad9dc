package app.di;

import androidx.compose.foundation.text.input.internal.selection.TextFieldPreparedSelection;
import androidx.compose.foundation.text.selection.BaseTextPreparedSelection;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.ComposerKt;
import androidx.compose.runtime.CompositionLocalMap;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.graphics.Color;
import androidx.compose.ui.graphics.drawscope.DrawContext;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasurePolicy;
import androidx.compose.ui.layout.Placeable;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.platform.InspectorInfo;
import androidx.compose.ui.platform.ValueElementSequence;
import androidx.compose.ui.unit.Dp;

import dagger.internal.DoubleCheck;
import dagger.internal.Provider;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;

public abstract class ComposeUtils {
    /**
     * The measure policy is set on the first composer and the composition locals on the second.
     * The composite-key-hash setter is returned for the caller to apply.
     */
    public static Function2 applySetters(ComposeUiNode.Companion companion, Composer composer, MeasurePolicy measurePolicy, Composer composer2, CompositionLocalMap compositionLocalMap) {
        ComposeMembers.set(composer, measurePolicy, companion.getSetMeasurePolicy());
        ComposeMembers.set(composer2, compositionLocalMap, companion.getSetResolvedCompositionLocals());
        return companion.getSetCompositeKeyHash();
    }

    /**
     * Example: scaleAndOffset(2, 3, 1, 0.5f) = (6 + 1) * 0.5 = 3.5.
     */
    public static float scaleAndOffset(float value, float scale, float offset, float factor) {
        return (value * scale + offset) * factor;
    }

    public static boolean endNodeAndCheckTrace(Composer composer) {
        composer.endReplaceGroup();
        composer.endNode();
        return ComposerKt.isTraceInProgress();
    }

    /**
     * The hash helpers share the form (hash(value) + acc) * multiplier, and int overflow wraps
     * silently. Example: hashInt(5, 10, 31) = (5 + 10) * 31 = 465.
     */
    public static int hashDp(int acc, int multiplier, float dp) {
        return (Float.hashCode(dp) + acc) * multiplier;
    }

    /**
     * With a divisor of 2 this gives a centering offset: container 100 and width 40 give 30. A
     * divisor of 0 throws ArithmeticException.
     */
    public static int centerPlaceableX(Placeable placeable, int container, int divisor) {
        return (container - placeable.getWidth()) / divisor;
    }

    /**
     * Example: lerpFloat(10, 4, 0.5f, 1) = 6 * 0.5 + 1 = 4.
     */
    public static float lerpFloat(float a, float b, float fraction, float offset) {
        return (a - b) * fraction + offset;
    }

    public static int hashFloat(int acc, int multiplier, float value) {
        return (Float.hashCode(value) + acc) * multiplier;
    }

    public static ValueElementSequence addDpProperty(float dp, ValueElementSequence valueElementSequence, String name, InspectorInfo inspectorInfo) {
        valueElementSequence.set(name, ComposeMembers.boxDp(dp));
        return inspectorInfo.getProperties();
    }

    public static int hashInt(int value, int acc, int multiplier) {
        return (Integer.hashCode(value) + acc) * multiplier;
    }

    public static int hashBoolean(int acc, int multiplier, boolean value) {
        return (Boolean.hashCode(value) + acc) * multiplier;
    }

    public static int hashColor(long color, int acc, int multiplier) {
        return (Long.hashCode(color) + acc) * multiplier;
    }

    /**
     * The measured placeable is added to the list. The return value is just a + b and does not
     * depend on the measurement.
     */
    public static int addMeasurable(Measurable measurable, long constraints, ArrayList placeables, int a, int b) {
        placeables.add(ComposeMembers.measure(measurable, constraints));
        return a + b;
    }

    public static ValueElementSequence addBooleanProperty(boolean value, ValueElementSequence valueElementSequence, String name, InspectorInfo inspectorInfo) {
        valueElementSequence.set(name, value);
        return inspectorInfo.getProperties();
    }

    public static int hashString(String value, int acc, int multiplier) {
        return (value.hashCode() + acc) * multiplier;
    }

    public static int centerPlaceableY(Placeable placeable, int container, int divisor) {
        return (container - placeable.getHeight()) / divisor;
    }

    public static int resetCachedXAndTextLength(BaseTextPreparedSelection selection) {
        selection.getState().resetCachedX();
        return selection.getText$foundation_release().length();
    }

    /**
     * The remembered value is updated before apply runs.
     */
    public static void updateRememberedAndApply(int remembered, Composer composer, int value, Function2 block) {
        composer.updateRememberedValue(Integer.valueOf(remembered));
        composer.apply(Integer.valueOf(value), block);
    }

    /**
     * The canvas is restored before the new size is set on the draw context.
     */
    public static void restoreAndSetSize(DrawContext drawContext, long size) {
        drawContext.getCanvas().restore();
        ComposeMembers.setSize(drawContext, size);
    }

    public static void appendDpString(float dp, StringBuilder sb, String suffix) {
        sb.append(ComposeMembers.dpString(dp));
        sb.append(suffix);
    }

    public static String concatIntChar(String prefix, int value, char suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static void appendColorString(long color, StringBuilder sb, String suffix) {
        sb.append(ComposeMembers.colorString(color));
        sb.append(suffix);
    }

    public static String concatIntString(String prefix, int value, String suffix) {
        return new StringBuilder(prefix).append(value).append(suffix).toString();
    }

    public static void invokeAndEndNode(Function2 content, Composer composer, int changed) {
        content.invoke(composer, Integer.valueOf(changed));
        composer.endNode();
    }

    /**
     * The arguments are appended in the order first, firstValue, second, secondValue. Example: ("a", "b", 1, 2) gives
     * "a1b2".
     */
    public static String concatStringIntString(String first, String second, int firstValue, int secondValue) {
        return new StringBuilder(first).append(firstValue).append(second).append(secondValue).toString();
    }

    /**
     * This returns the whole builder content, not only the two appended parts.
     */
    public static String appendStringChar(StringBuilder sb, String value, char suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static String appendBooleanChar(StringBuilder sb, boolean value, char suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    public static String appendFloatChar(StringBuilder sb, float value, char suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * This is the same as invokeAndEndNode, but it also reports whether tracing is in progress.
     */
    public static boolean invokeAndCheckTrace(Function2 content, Composer composer, int changed) {
        content.invoke(composer, Integer.valueOf(changed));
        composer.endNode();
        return ComposerKt.isTraceInProgress();
    }

    /**
     * Shorthand for the DoubleCheck.provider(new FeatureProvider(...)) form that SingletonComponentImpl
     * also writes out directly.
     */
    public static Provider createProvider(SingletonComponentImpl singletonComponentImpl, int id) {
        return DoubleCheck.provider(new FeatureProvider(singletonComponentImpl, id));
    }
}
