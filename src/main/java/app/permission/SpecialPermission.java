/*
 * Six special permissions, listed as enum constants.
 */
package app.permission;

public enum SpecialPermission {
  OVERLAY,
  USAGE_STATS,
  ACCESSIBILITY,
  DEVICE_ADMIN,
  BATTERY_OPTIMIZATION,
  POST_NOTIFICATIONS
}
