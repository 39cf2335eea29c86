// Stand-in for stfalcon's ChatKit (not served); see messages.MessagesListAdapter.
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

/**
 * One chat message.
 */
public interface IMessage {

    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
