/*
 * Names the four screens of the app, and their order fixes each constant's ordinal.
 */
package app.ui;

/**
 * App screens.
 */
public enum Screen {
    Home,
    CodeEntry,
    Maintenance,
    Personalize
    ;
}
