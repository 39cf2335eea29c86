/*
 * Chat message model adapted to the ChatKit library: its IMessage getters map messageCode to the
 * id, context to the text and createdAt to a date. MessageContentType marks it for custom content
 * rendering. It also holds an optional callback that takes the message when audio is requested.
 */
package com.melvarix.fallame.fallameandroid.api.response;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Message implements IMessage, MessageContentType {
    private String messageCode;
    private String fromUser;
    private String type;
    private String context;
    private String voice;
    private Long createdAt;

    private Author author;
    private AudioPlayerListener audioPlayerListener;

    @Override
    public String getId() {
        return messageCode;
    }

    @Override
    public String getText() {
        return context;
    }

    @Override
    public Author getUser() {
        // Builds a new author from fromUser for both id and name, so the stored author field is
        // not read here.
        return Author.builder()
                .id(fromUser)
                .name(fromUser)
                .build();
    }

    @Override
    public Date getCreatedAt() {
        // createdAt is epoch milliseconds, and it must be set, since a null value fails on
        // unboxing.
        return new Date(createdAt);
    }

    public interface AudioPlayerListener {
        void onRequested(Message message);
    }
}
