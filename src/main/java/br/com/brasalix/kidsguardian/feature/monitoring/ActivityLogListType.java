/*
 * Gson type token that keeps the full generic type List of ActivityLogDto for deserialization.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import com.google.gson.reflect.TypeToken;
import java.util.List;

public final class ActivityLogListType extends TypeToken<List<? extends ActivityLogDto>> {
    public ActivityLogListType() {
    }
}
