/*
 * Plain Lombok-generated holder of a free and a paid integer count, with builder, getters,
 * setters, equality and both constructors.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@Getter
@EqualsAndHashCode
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Setter
public class BalanceInfo {
    private int free;
    private int paid;
}
