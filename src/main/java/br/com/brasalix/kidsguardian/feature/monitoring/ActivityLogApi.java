/*
 * Declares a Retrofit suspend endpoint that posts a batch of activity log entries for one child,
 * with the child id filling the path segment.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import java.util.List;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ActivityLogApi {
    @POST("api/children/{childId}/activity-logs/batch")
    Object uploadActivityLogs(@Path("childId") String childId, @Body List<ActivityLogDto> entries, Continuation<? super Unit> continuation);
}
