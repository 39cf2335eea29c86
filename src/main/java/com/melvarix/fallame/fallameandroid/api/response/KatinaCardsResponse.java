/*
 * Holds the cards list Gson reads from the JSON key "cards"; notOk returns a failure instance with
 * ok false and cardList null.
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
public class KatinaCardsResponse extends BaseResponse {
  /**
   * Needed because the field name differs from the key.
   */
  @SerializedName("cards")
  private List<KatinaCard> cardList;

  public static KatinaCardsResponse notOk() {
    KatinaCardsResponse katinaCardsResponse = KatinaCardsResponse.builder().build();
    katinaCardsResponse.setOk(false);
    return katinaCardsResponse;
  }
}
