/*
 * Lombok data holder grouping a customer's profile, balance and privilege strings, which a Set
 * keeps without duplicates.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import java.util.Set;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Customer {

  private Profile profile;

  private Balance balance;

  private Set<String> privileges;

}
