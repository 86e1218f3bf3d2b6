/*
 * Retrofit service interface whose single call issues a GET to the getQRCode path and reads the
 * body into a SessionInfo.
 */
package com.amazon.tv.ime.qrcode.models;

import com.amazon.tv.ime.types.SessionInfo;

import retrofit2.Call;
import retrofit2.http.GET;

public interface FetchSessionInfoApi {
  @GET("getQRCode")
  Call<SessionInfo> fetchSessionInfo();
}
