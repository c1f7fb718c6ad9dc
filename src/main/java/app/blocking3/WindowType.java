/*
 * Two kinds of window, each with a readable label set in its constructor.
 */
package app.blocking3;

public enum WindowType {
    INSTALL_WINDOW("install window"),
    UPDATE_WINDOW("update window");

    public final String label;

    WindowType(String label) {
        this.label = label;
    }
}
