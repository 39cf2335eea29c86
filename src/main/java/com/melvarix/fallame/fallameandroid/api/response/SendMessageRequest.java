/*
 * A Lombok value object holding a type and a context string, built by builder or by either
 * generated constructor.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder @AllArgsConstructor @NoArgsConstructor
public class SendMessageRequest {
    private String type;
    private String context;
}
