/*
 * Upload result with a success flag and a file code, which Gson maps to the JSON key file_code.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class FileUploadResponse {

  private boolean ok;

  @SerializedName("file_code")
  private String fileCode;

}
