/*
 * Gson-bound reply to a send-message call, carrying the message under the JSON key messageObject,
 * with a notOk factory for failures.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class SendMessageResponse extends BaseResponse {
    @SerializedName("messageObject")
    private Message message;

    @Builder
    public SendMessageResponse(Message message) {
        this.message = message;
    }

    /**
     * Builds with no message, so it stays null, then clears the inherited ok flag.
     */
    public static SendMessageResponse notOk() {
        SendMessageResponse response = SendMessageResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
