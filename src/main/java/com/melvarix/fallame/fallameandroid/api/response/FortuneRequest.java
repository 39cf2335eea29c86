/*
 * Data holder that Gson maps to and from JSON, with Lombok generating its builder, both
 * constructors, accessors, equals, hashCode and toString.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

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
public class FortuneRequest {

    /**
     * Gson reads and writes the JSON keys profile and media for these two fields; the other fields
     * use their own names as keys.
     */
    @SerializedName("profile")
    private FortuneRequestProfile requestProfile;

    @SerializedName("media")
    private List<Media> mediaList;
    private String status;
    private String topic;
    private String code;
    private String callId;
    /**
     * A primitive int, so a value missing from the JSON leaves the default 0.
     */
    private int totalMessageCount;

}
