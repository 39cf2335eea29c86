/*
 * Builder-made pair of a key string and a local file to upload.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import java.io.File;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class UploadMediaRequest {
    private String key;
    private File file;
}
