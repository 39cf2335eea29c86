/*
 * Lombok data holder for the profile nested inside a fortune request, with builder, constructors,
 * accessors and toString.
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
public class FortuneRequestProfile {

    private String firstName;
    private String lastName;
    /**
     * A primitive long, so an absent value reads as 0.
     */
    private long birth;
    private String gender;
    private String marital;
    private String job;
}
