/*
 * Error detail with code, sub-code, description and a map of extra string data.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import java.util.Map;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class Error {

  private String code;

  private String subCode;

  private String desc;

  private Map<String, String> data;

}
