/*
 * Four possible outcomes of a permission request.
 */
package app.permission;

public enum PermissionStatus {
  GRANTED,
  DENIED,
  NOT_REQUESTED,
  PERMANENTLY_DENIED
}
