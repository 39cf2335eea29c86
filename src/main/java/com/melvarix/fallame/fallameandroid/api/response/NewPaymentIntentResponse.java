/*
 * Response holding a payment id and a nested payment intent with its id and client secret, plus a
 * factory for a failed response.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode
@Builder
public class NewPaymentIntentResponse extends BaseResponse {
    private String paymentId;
    private PaymentIntent paymentIntent;

    /**
     * The builder sets only this class's fields, all null here, so the inherited ok flag must be
     * set false afterwards.
     */
    public static NewPaymentIntentResponse notOk() {
        NewPaymentIntentResponse response = NewPaymentIntentResponse.builder().build();
        response.setOk(false);
        return response;
    }

    @Getter
    @Setter
    @ToString
    @EqualsAndHashCode
    public class PaymentIntent {
        private String id;
        private String clientSecret;
    }
}
