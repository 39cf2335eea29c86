/*
 * Reply holding statistics as a string-to-string map read from the JSON key data, with a notOk
 * factory for failures.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import java.util.Map;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class StatisticsResponse extends BaseResponse {
    private Map<String, String> data;

    @Builder
    public StatisticsResponse(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Yields a null data map with ok set to false.
     */
    public static StatisticsResponse notOk() {
        StatisticsResponse response = StatisticsResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
