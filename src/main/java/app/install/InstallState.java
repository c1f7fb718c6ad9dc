package app.install;

/**
 * Reordering these constants changes their ordinal values.
 */
public enum InstallState {
  PENDING,
  INSTALLED_IN_WINDOW
}
