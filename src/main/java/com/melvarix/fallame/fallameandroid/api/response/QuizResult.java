/*
 * A serializable value object holding a code, a description, and an availability window bounded by
 * two Dates, with Lombok accessors and builder.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import java.io.Serializable;
import java.util.Date;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class QuizResult implements Serializable {
    private String code;
    private Date availableFrom;
    private Date availableTo;
    private String description;
}
