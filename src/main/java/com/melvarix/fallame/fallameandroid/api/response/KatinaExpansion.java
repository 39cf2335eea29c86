/*
 * Holds one expansion as a Serializable bean, with Lombok generating accessors, a builder and both
 * constructors, and Gson matching JSON keys to the field names as written.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class KatinaExpansion implements Serializable {

    private String id;
    private int cardCount;
    private String type;
    private String image;
    private String header;
    private String body;
    private String questionTint;
}
