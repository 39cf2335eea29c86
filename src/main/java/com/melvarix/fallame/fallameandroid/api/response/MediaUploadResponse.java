/*
 * Upload result carrying a single code string alongside the inherited ok flag.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class MediaUploadResponse extends BaseResponse {

    private String code;

    /**
     * On failure code stays null and no error details are attached.
     */
    public static MediaUploadResponse notOk() {
        final MediaUploadResponse response = MediaUploadResponse.builder().build();
        response.setOk(false);
        return response;
    }
}
