/*
 * Response holding a list of file strings, on top of the ok flag it inherits from BaseResponse.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import java.util.List;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class DrinkForMeResponse extends BaseResponse {

  private List<String> files;

  DrinkForMeResponse(List<String> files) {
    this.files = files;
  }

  public static DrinkForMeResponse notOk() {
    DrinkForMeResponse drinkForMeResponse =
        DrinkForMeResponse.builder()
                          .build();
    // The builder leaves files null, so a failed response carries only ok set to false.
    drinkForMeResponse.setOk(false);
    return drinkForMeResponse;
  }

}
