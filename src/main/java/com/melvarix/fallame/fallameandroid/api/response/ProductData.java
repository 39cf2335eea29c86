/*
 * Holds a purchasable product read by Gson from snake_case JSON keys, and formats its price for
 * display.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProductData {
    @SerializedName("fortune_load")
    private String fortuneLoad;
    @SerializedName("title")
    private String title;
    @SerializedName("price")
    private Long price;
    @SerializedName("currency")
    private String currency;

    /**
     * Treats price as hundredths of the currency: 1999 with "usd" gives "19.99 USD" (the separator
     * follows the default locale); a null price or currency throws.
     */
    public String priceAsText() {
        var priceAtDouble = price / (double) 100;
        return String.format("%.2f", priceAtDouble) + " " + currency.toUpperCase();
    }
}
