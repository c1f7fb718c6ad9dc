/*
 * Declares a Retrofit suspend GET that fetches the block status of one device as a BlockStatusDto.
 */
package br.com.brasalix.kidsguardian.feature.monitoring;

import kotlin.coroutines.Continuation;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface BlockStatusApi {
    /**
     * The argument fills the deviceId path segment.
     */
    @GET("api/devices/{deviceId}/block-status")
    Object fetchBlockStatus(@Path("deviceId") String deviceId, Continuation<? super BlockStatusDto> continuation);
}
