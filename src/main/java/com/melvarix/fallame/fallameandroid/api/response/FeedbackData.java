/*
 * Holds feedback form fields and turns them, with a user id, into a plain-text message of labelled
 * lines.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.commons.lang3.StringUtils;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class FeedbackData {

  private String email;
  private String name;
  private String phone;
  private String channel;
  private String message;
  private String requestCode;
  private String category;

  /**
   * Each part is appended only when non-null and non-empty, so with every field empty and no user
   * id, only the closing phrase remains.
   */
  public String generateMessage(String userId) {
    StringBuilder stringBuilder = new StringBuilder();

    if (StringUtils.isNotEmpty(userId)) {
      stringBuilder.append("Kullanıcı No: " + userId);
      stringBuilder.append("\n");
    }

    if (StringUtils.isNotEmpty(this.email)) {
      stringBuilder.append("Mail: " + this.email);
      stringBuilder.append("\n");
    }

    if (StringUtils.isNotEmpty(this.phone)) {
      stringBuilder.append("Telefon: " + this.phone);
      stringBuilder.append("\n");
    }

    // Category, message and request code end with a blank line, which sets them apart from the
    // contact lines.
    if (StringUtils.isNotEmpty(this.category)) {
      stringBuilder.append("Kategori: " + this.category);
      stringBuilder.append("\n\n");
    }

    if (StringUtils.isNotEmpty(this.message)) {
      stringBuilder.append("Mesaj: " + this.message);
      stringBuilder.append("\n\n");
    }

    if (StringUtils.isNotEmpty(this.requestCode)) {
      stringBuilder.append("LFRQ: " + this.requestCode);
      stringBuilder.append("\n\n");
    }

    // The closing phrase is always appended; without a name, the text ends at its trailing space.
    stringBuilder.append("İncelenmesini rica ederim, ");
    if (StringUtils.isNotEmpty(this.name)) {
      stringBuilder.append(this.name);
      stringBuilder.append("\n");
    }


    return stringBuilder.toString();
  }

}
