/*
 * Offer data with an amount, currency and offer id, plus a display string for the amount.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import java.math.BigDecimal;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class DPSOffer {

  private double amount;
  private String currency;
  private String offerId;

  public String paymentAmountString() {
    // Divides by 100 and rounds up to two decimals: amount 1999 with currency "try" gives "19.99
    // TRY".
    BigDecimal bigDecimal = BigDecimal.valueOf(this.getAmount() / 100D)
        .setScale(2, BigDecimal.ROUND_CEILING);
    return bigDecimal + " " + this.getCurrency().toUpperCase();
  }

}
