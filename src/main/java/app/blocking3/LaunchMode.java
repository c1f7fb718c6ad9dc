/*
 * Mode with two constants, NONE and LAUNCH.
 */
package app.blocking3;

public enum LaunchMode {
    NONE,
    LAUNCH
}
