// Stand-in for stfalcon's ChatKit (not served); see messages.MessagesListAdapter.
package com.stfalcon.chatkit.commons.models;

/**
 * Marks a message that may carry content of a registered custom type.
 */
public interface MessageContentType extends IMessage {
}
