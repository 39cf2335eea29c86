/*
 * Reply listing available products, with a factory for a failed reply.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Builder
public class AvailableProductResponse extends BaseResponse {
    /**
     * Without a serialized-name annotation, Gson maps this field from the JSON key "products",
     * matching the field name.
     */
    private List<Product> products;

    /**
     * Leaves products null.
     */
    public static AvailableProductResponse notOk() {
        AvailableProductResponse response = AvailableProductResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
