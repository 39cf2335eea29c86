/*
 * Plain Lombok-generated holder of an available and a spent count, used by the balance reply for
 * each fortune kind.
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
public class BalanceData {
    private int available;
    private int spent;
}
