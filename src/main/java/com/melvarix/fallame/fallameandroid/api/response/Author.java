package com.melvarix.fallame.fallameandroid.api.response;

import com.stfalcon.chatkit.commons.models.IUser;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Sender of a chat message as the chat list shows it.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Author implements IUser {
    private String id;
    private String name;
    private String avatar;
}
