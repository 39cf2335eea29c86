/*
 * Extends chatkit's incoming text bubble with a voiceRecording label filled from the message's
 * voice field. Taps anywhere on the row are forwarded to the message's own audio player listener.
 */
package com.melvarix.fallame.fallameandroid.adapter.holder;

import android.view.View;
import android.widget.TextView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.response.Message;
import com.stfalcon.chatkit.messages.MessageHolders;

public class IncomingVoiceMessageViewHolder extends MessageHolders.IncomingTextMessageViewHolder<Message> {
    private TextView voiceRecording;

    public IncomingVoiceMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
        voiceRecording = itemView.findViewById(R.id.voiceRecording);
    }

    @Override
    public void onBind(Message message) {
        super.onBind(message);
        voiceRecording.setText(message.getVoice());
        // The listener is replaced on each bind, and a message without an audio player listener
        // ignores taps.
        itemView.setOnClickListener((v) ->
        {
            if(message.getAudioPlayerListener()!=null){
                message.getAudioPlayerListener().onRequested( message);
            }
        });
    }
}
