/*
 * Holds a server's list of messages; notOk marks a failed fetch with ok false.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@EqualsAndHashCode(callSuper = false)
@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class GetMessagesResponse extends BaseResponse {
  private List<Message> messages;

  public static GetMessagesResponse notOk() {
    GetMessagesResponse getMessagesResponse = GetMessagesResponse.builder().build();
    getMessagesResponse.setOk(false);
    return getMessagesResponse;
  }
}
