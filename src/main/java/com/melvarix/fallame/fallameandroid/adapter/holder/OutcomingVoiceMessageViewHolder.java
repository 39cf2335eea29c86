/*
 * Uses chatkit's outgoing text bubble for voice messages with no extra views. onBind only
 * delegates, unlike the incoming holder, which adds a label and tap handling.
 */
package com.melvarix.fallame.fallameandroid.adapter.holder;

import android.view.View;

import com.melvarix.fallame.fallameandroid.api.response.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class OutcomingVoiceMessageViewHolder extends MessageHolders.OutcomingTextMessageViewHolder<Message> {

    public OutcomingVoiceMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
    }

}
