/*
 * Carries names, topic, gender, marital status, job, a Long birth value, question text and palm
 * and selfie image URIs; Lombok generates the builder and accessors.
 */
package com.melvarix.fallame.fallameandroid.model;

import android.net.Uri;

import lombok.Builder;
import lombok.Data;

@Builder
@Data
public class TroubleRequest {
    private String firstName;
    private String lastName;
    private String topic;
    private String gender;
    private String marital;
    private String job;
    private Long birth;
    private String question;
    private Uri palmUri;
    private Uri selfieUri;
}
