/*
 * Lombok data holder for the customer's name, email, gender and picture link, with builder,
 * accessors and both constructors.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The customer's personal data, as sent at sign-in.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Profile {
    private String firstName;
    private String lastName;
    private String email;
    private String gender;
    private String pictureUrl;
}
