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
    public static float scaleAndOffset(float f, float f2, float f3, float f4) {
        return (f * f2 + f3) * f4;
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
    public static int hashDp(int i, int i2, float f) {
        return (Float.hashCode(f) + i) * i2;
    }

    /**
     * With a divisor of 2 this gives a centering offset: container 100 and width 40 give 30. A
     * divisor of 0 throws ArithmeticException.
     */
    public static int centerPlaceableX(Placeable placeable, int i, int i2) {
        return (i - placeable.getWidth()) / i2;
    }

    /**
     * Example: lerpFloat(10, 4, 0.5f, 1) = 6 * 0.5 + 1 = 4.
     */
    public static float lerpFloat(float f, float f2, float f3, float f4) {
        return (f - f2) * f3 + f4;
    }

    public static int hashFloat(int i, int i2, float f) {
        return (Float.hashCode(f) + i) * i2;
    }

    public static ValueElementSequence addDpProperty(float f, ValueElementSequence valueElementSequence, String str, InspectorInfo inspectorInfo) {
        valueElementSequence.set(str, ComposeMembers.boxDp(f));
        return inspectorInfo.getProperties();
    }

    public static int hashInt(int i, int i2, int i3) {
        return (Integer.hashCode(i) + i2) * i3;
    }

    public static int hashBoolean(int i, int i2, boolean z) {
        return (Boolean.hashCode(z) + i) * i2;
    }

    public static int hashColor(long j, int i, int i2) {
        return (Long.hashCode(j) + i) * i2;
    }

    /**
     * The measured placeable is added to the list. The return value is just i + i2 and does not
     * depend on the measurement.
     */
    public static int addMeasurable(Measurable measurable, long j, ArrayList arrayList, int i, int i2) {
        arrayList.add(ComposeMembers.measure(measurable, j));
        return i + i2;
    }

    public static ValueElementSequence addBooleanProperty(boolean z, ValueElementSequence valueElementSequence, String str, InspectorInfo inspectorInfo) {
        valueElementSequence.set(str, z);
        return inspectorInfo.getProperties();
    }

    public static int hashString(String str, int i, int i2) {
        return (str.hashCode() + i) * i2;
    }

    public static int centerPlaceableY(Placeable placeable, int i, int i2) {
        return (i - placeable.getHeight()) / i2;
    }

    public static int resetCachedXAndTextLength(BaseTextPreparedSelection selection) {
        selection.getState().resetCachedX();
        return selection.getText$foundation_release().length();
    }

    /**
     * The remembered value is updated before apply runs.
     */
    public static void updateRememberedAndApply(int i, Composer composer, int i2, Function2 function2) {
        composer.updateRememberedValue(Integer.valueOf(i));
        composer.apply(Integer.valueOf(i2), function2);
    }

    /**
     * The canvas is restored before the new size is set on the draw context.
     */
    public static void restoreAndSetSize(DrawContext drawContext, long j) {
        drawContext.getCanvas().restore();
        ComposeMembers.setSize(drawContext, j);
    }

    public static void appendDpString(float f, StringBuilder sb, String str) {
        sb.append(ComposeMembers.dpString(f));
        sb.append(str);
    }

    public static String concatIntChar(String str, int i, char c) {
        return new StringBuilder(str).append(i).append(c).toString();
    }

    public static void appendColorString(long j, StringBuilder sb, String str) {
        sb.append(ComposeMembers.colorString(j));
        sb.append(str);
    }

    public static String concatIntString(String str, int i, String str2) {
        return new StringBuilder(str).append(i).append(str2).toString();
    }

    public static void invokeAndEndNode(Function2 function2, Composer composer, int i) {
        function2.invoke(composer, Integer.valueOf(i));
        composer.endNode();
    }

    /**
     * The arguments are appended in the order str, i, str2, i2. Example: ("a", "b", 1, 2) gives
     * "a1b2".
     */
    public static String concatStringIntString(String str, String str2, int i, int i2) {
        return new StringBuilder(str).append(i).append(str2).append(i2).toString();
    }

    /**
     * This returns the whole builder content, not only the two appended parts.
     */
    public static String appendStringChar(StringBuilder sb, String str, char c) {
        sb.append(str);
        sb.append(c);
        return sb.toString();
    }

    public static String appendBooleanChar(StringBuilder sb, boolean z, char c) {
        sb.append(z);
        sb.append(c);
        return sb.toString();
    }

    public static String appendFloatChar(StringBuilder sb, float f, char c) {
        sb.append(f);
        sb.append(c);
        return sb.toString();
    }

    /**
     * This is the same as invokeAndEndNode, but it also reports whether tracing is in progress.
     */
    public static boolean invokeAndCheckTrace(Function2 function2, Composer composer, int i) {
        function2.invoke(composer, Integer.valueOf(i));
        composer.endNode();
        return ComposerKt.isTraceInProgress();
    }

    /**
     * Shorthand for the k1.b_2.a(new FeatureProvider(...)) form that SingletonComponentImpl also
     * writes out directly.
     */
    public static Provider createProvider(SingletonComponentImpl singletonComponentImpl, int i) {
        return DoubleCheck.provider(new FeatureProvider(singletonComponentImpl, i));
    }
}
