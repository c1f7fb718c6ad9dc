/*
 * Fills an int table at class load, with one slot per WorkInfo.State value, and publishes it
 * through a static field for switch lookups.
 */
package app.blocking3;

import androidx.work.WorkInfo;

public abstract class WorkStatusSwitchMap {
    public static final int[] $SwitchMap$app$blocking$WorkStatus;

    static {
        // Maps WorkStatus ordinals to switch case labels.
        int[] map = new int[WorkInfo.State.values().length];
        try {
            // For example, ordinal 2 maps to case 1 and ordinal 0 maps to case 2; any slot not
            // assigned below keeps the default 0.
            map[2] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            map[4] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            map[3] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$blocking$WorkStatus = map;
    }
}
