/*
 * Enum of five sync scopes, declared in the order RULES, APPEARANCE, INSTALL, CONTROL, ALL.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

public enum SyncScope {
    RULES,
    APPEARANCE,
    INSTALL,
    CONTROL,
    ALL
}
