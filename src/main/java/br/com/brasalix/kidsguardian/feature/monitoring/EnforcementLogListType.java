/*
 * Gson type token that keeps the full generic type List of EnforcementLogDto for deserialization.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import com.google.gson.reflect.TypeToken;
import java.util.List;

public final class EnforcementLogListType extends TypeToken<List<? extends EnforcementLogDto>> {
    public EnforcementLogListType() {
    }
}
