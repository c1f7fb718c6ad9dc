/*
 * Two install kinds: pending, or installed within a window.
 */
package app.install;

public enum InstallKind {
  PENDING,
  INSTALLED_IN_WINDOW
}
