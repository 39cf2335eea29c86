/*
 * Holds the summaries of pending fortune requests from the JSON key "requests"; notOk returns an
 * instance with ok false whose list is null rather than empty.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class GetPendingFortuneResponse extends BaseResponse {
  @SerializedName("requests")
  private List<FortuneSummary> requests;

  public static GetPendingFortuneResponse notOk() {
    // Callers must check requests for null here.
    GetPendingFortuneResponse getPendingFortuneResponse = GetPendingFortuneResponse.builder().build();
    getPendingFortuneResponse.setOk(false);
    return getPendingFortuneResponse;
  }
}
