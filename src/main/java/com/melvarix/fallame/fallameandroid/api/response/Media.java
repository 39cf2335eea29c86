/*
 * Plain value holder pairing a kind with an identifier; Lombok supplies the accessors, builder and
 * constructors.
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
public class Media {
    private String kind;
    private String identifier;
}
