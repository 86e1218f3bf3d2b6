/*
 * Gson fills these fields from the snake_case keys of the getQRCode response, and Lombok's @Getter
 * gives read-only access to them.
 */
package com.amazon.tv.ime.types;

import com.google.gson.annotations.SerializedName;

import lombok.Getter;

@Getter
public class SessionInfo {
  @SerializedName("client_id")
  private String clientID;
  @SerializedName("qr_token")
  private String qrToken;
  @SerializedName("token_expiration")
  private long tokenExpiration;
  @SerializedName("topic")
  private String topic;
}
