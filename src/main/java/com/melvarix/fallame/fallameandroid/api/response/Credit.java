/*
 * Pairs two BalanceInfo values, one for the available amount and one for the spent amount.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Credit {
    private BalanceInfo available;
    private BalanceInfo spent;

}
