/*
 * Gson-mapped reply to an add-saw call carrying a remaining count and a description, plus a
 * factory for a failed reply.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
@Builder
public class AddSawResponse extends BaseResponse {
    @SerializedName("remaining")
    private Integer remaining;

    @SerializedName("desc")
    private String desc;

    /**
     * Builds an instance with both fields null and the inherited ok flag set to false.
     */
    public static AddSawResponse notOk() {
        AddSawResponse response = AddSawResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
