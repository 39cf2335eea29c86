/*
 * Wraps one fortune request read from the JSON key "request"; notOk supplies an instance with ok
 * false and a null request for failed calls.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class GetFortuneResponse extends BaseResponse {
  @SerializedName("request")
  private FortuneRequest request;

  public static GetFortuneResponse notOk() {
    // The empty builder leaves request null.
    GetFortuneResponse getFortuneResponse = GetFortuneResponse.builder().build();
    getFortuneResponse.setOk(false);
    return getFortuneResponse;
  }
}
