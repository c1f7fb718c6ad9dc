/*
 * Enum of the three protection states, in ordinal order ON, HEALED, OFF.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

public enum ProtectionState {
    ON,
    HEALED,
    OFF
}
