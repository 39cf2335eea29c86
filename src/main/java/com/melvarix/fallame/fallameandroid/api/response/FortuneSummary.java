/*
 * Lombok data holder for a fortune summary; its boxed types let every field stay null when a value
 * is absent.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Builder
@NoArgsConstructor
@AllArgsConstructor
@Data
@ToString
public class FortuneSummary {

    private String code;
    /**
     * Boxed Boolean, so callers must check for null before unboxing.
     */
    private Boolean isFree;
    private Long createdAt;
    private Long updatedAt;
    private String requestType;
    private String fortuneType;
    private Long unreadMessageCount;
    private String status;

}
