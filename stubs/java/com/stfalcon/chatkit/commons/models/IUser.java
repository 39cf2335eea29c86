// Stand-in for stfalcon's ChatKit (not served); see messages.MessagesListAdapter.
package com.stfalcon.chatkit.commons.models;

/**
 * The author of a message; the adapter tells own messages by this id.
 */
public interface IUser {

    /**
     * ChatKit's IUser also declares getName and getAvatar.
     */
    String getId();
}
