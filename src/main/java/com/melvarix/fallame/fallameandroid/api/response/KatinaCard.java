/*
 * Models a card with id, name, image and selection state; oppositeState reports the toggled state.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class KatinaCard implements Serializable {
  private String id;
  private String cardName;
  private String imageURL;
  private String state = "NOT_SELECTED";
  private boolean isSelectable = true;
  private int direction = 1;

  /**
   * Does not store the result; leaving NOT_SELECTED also makes the card unselectable, and any
   * other state, null included, maps to NOT_SELECTED.
   */
  public String oppositeState() {
    if ("NOT_SELECTED".equals(this.state)){
      isSelectable = false;
      return "SELECTED";
    } else {
      return "NOT_SELECTED";
    }
  }
}
