/*
 * Holds a tag, display value and int icon reference; Lombok generates accessors and builder.
 */
package com.melvarix.fallame.fallameandroid.model;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class FortuneTitle {
    private String tag;
    private String value;
    private int iconDrawable;
}
