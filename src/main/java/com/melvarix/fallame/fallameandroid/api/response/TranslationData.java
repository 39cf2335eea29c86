/*
 * Gson-bound record of one translation entry, with a title, a subtitle and two URLs read from the
 * JSON keys image and details.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.google.gson.annotations.SerializedName;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class TranslationData {
    private String title;
    private String subTitle;
    @SerializedName("image")
    private String imageUrl;
    @SerializedName("details")
    private String detailsUrl;
}
