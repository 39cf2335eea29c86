/*
 * Payment intent request holding an amount, a currency and free-form string extras, built through
 * Lombok's builder.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import java.util.Map;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class NewPaymentIntentRequest extends BaseResponse {
    double amount;
    String currency;
    Map<String, String> extra;

    /**
     * Lombok's builder calls this constructor, so the parameter order has to keep matching the
     * field order.
     */
    NewPaymentIntentRequest(double amount, String currency, Map<String, String> extra) {
        this.amount = amount;
        this.currency = currency;
        this.extra = extra;
    }
}
