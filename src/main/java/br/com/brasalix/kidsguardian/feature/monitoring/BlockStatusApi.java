package br.com.brasalix.kidsguardian.feature.monitoring;

import kotlin.coroutines.Continuation;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface BlockStatusApi {
    /**
     * The argument named childId fills the deviceId path segment.
     */
    @GET("api/devices/{deviceId}/block-status")
    Object fetchBlockStatus(@Path("deviceId") String childId, Continuation<? super BlockStatusDto> continuation);
}
