/*
 * Product entry with a SKU type and id, its data taken from the JSON key "data", a creation time
 * and a Play Billing SkuDetails.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.android.billingclient.api.SkuDetails;
import com.google.gson.annotations.SerializedName;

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
public class Product {
    private String skuType;
    private String skuId;
    @SerializedName("data")
    private ProductData productData;
    /**
     * Primitive, so it reads 0 when not set rather than null.
     */
    private long createdAt;

    private SkuDetails skuDetails;
}
