/*
 * Reads a remaining count and suggested strings; notOk gives a failure instance with both null.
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
public class GetRemainingSawResponse extends BaseResponse {
  /**
   * Boxed Integer, so an absent "remaining" key leaves null rather than zero; unboxing it
   * unchecked would throw.
   */
  @SerializedName("remaining")
  private Integer remaining;
  @SerializedName("suggested")
  private List<String> suggested;

  public static GetRemainingSawResponse notOk() {
    GetRemainingSawResponse getRemainingSawResponse = GetRemainingSawResponse.builder().build();
    getRemainingSawResponse.setOk(false);
    return getRemainingSawResponse;
  }
}
