/*
 * Carries the customer Gson reads from the "customer" key; notOk gives a failure instance whose
 * customer is null.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * Equality and hash code use only customer, so inherited state such as ok is ignored.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class GetCustomerInfoResponse extends BaseResponse {
  @SerializedName("customer")
  private Customer customer;

  public static GetCustomerInfoResponse notOk() {
    GetCustomerInfoResponse getCustomerInfoResponse = GetCustomerInfoResponse.builder().build();
    getCustomerInfoResponse.setOk(false);
    return getCustomerInfoResponse;
  }
}
