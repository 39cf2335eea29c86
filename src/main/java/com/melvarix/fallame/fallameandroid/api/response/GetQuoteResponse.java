/*
 * Maps the JSON key "data" onto a Quote; notOk yields a failure instance with quote null.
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
public class GetQuoteResponse extends BaseResponse {
  /**
   * Gson fills quote only through this name, since the key is data.
   */
  @SerializedName("data")
  private Quote quote;

  public static GetQuoteResponse notOk() {
    GetQuoteResponse getQuoteResponse = GetQuoteResponse.builder().build();
    getQuoteResponse.setOk(false);
    return getQuoteResponse;
  }
}
