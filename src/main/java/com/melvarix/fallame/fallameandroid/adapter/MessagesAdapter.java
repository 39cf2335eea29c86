/*
 * Shows paged chat messages in a RecyclerView, choosing a sent or received layout by comparing
 * each sender with the current user id. Binding renders the text as HTML with clickable links,
 * shows a play button that opens an audio player dialog for voice messages, and prints the
 * creation time relative to now in Turkish. DIFF_CALLBACK lets PagedListAdapter work out which
 * rows changed when a new list arrives.
 */
package com.melvarix.fallame.fallameandroid.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.response.Message;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.rygelouv.audiosensei.player.AudioSenseiPlayerView;

import java.util.Locale;

import lombok.Builder;

import org.apache.commons.lang3.StringUtils;
import org.ocpsoft.prettytime.PrettyTime;

@Builder
public class MessagesAdapter extends PagedListAdapter<Message,MessagesAdapter.MessageViewHolder> {
    private Context mCtx;

    /**
     * Rows count as the same item when their message codes match, and as unchanged when the
     * Message objects are equal.
     */
    private static DiffUtil.ItemCallback<Message> DIFF_CALLBACK =  new DiffUtil.ItemCallback<Message>() {
        @Override
        public boolean areItemsTheSame(Message oldItem, Message newItem) {
            return oldItem.getMessageCode().equals(newItem.getMessageCode());
        }

        @Override
        public boolean areContentsTheSame(Message oldItem, Message newItem) {
            return oldItem.equals(newItem);
        }
    };

    public MessagesAdapter(Context mCtx) {
        super(DIFF_CALLBACK);
        this.mCtx = mCtx;
    }

    @NonNull
    @Override
    public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        // 1 and 2 come from getItemViewType; any other value falls back to the received layout.
        if (viewType == 1) {
            view = LayoutInflater.from(mCtx).inflate(R.layout.my_message, viewGroup, false);
            return new MessageViewHolder(view);
        }else if(viewType == 2){
            view = LayoutInflater.from(mCtx).inflate(R.layout.their_message, viewGroup, false);
            return new MessageViewHolder(view);
        }
        view = LayoutInflater.from(mCtx).inflate(R.layout.their_message, viewGroup, false);
        return new MessageViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // 1: sent by the current user, 2: received
        Message message = getItem(position);
        // The sender id is compared with the current user id from UserManager; a match gives the
        // sent layout, anything else the received one.
        if(message.getFromUser().equals(UserManager.getInstance(mCtx).userId())){
            return 1;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull MessageViewHolder messageViewHolder, int position) {
        Message message = getItem(position);
        // With placeholders enabled, getItem returns null for positions whose page has not loaded
        // yet.
        if(message != null){
            if (messageViewHolder.senderName != null) {
                messageViewHolder.senderName.setText(mCtx.getString(R.string.senderName));
            }
            // isNotEmpty is false for both null and "", so either case hides the body.
            if(StringUtils.isNotEmpty(message.getContext())){
                // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists from API 24. Older
                // devices use the single-argument form. LinkMovementMethod makes links in the text
                // respond to taps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    messageViewHolder.messageBody.setText(Html.fromHtml(message.getContext(), Html.FROM_HTML_MODE_COMPACT));
                    messageViewHolder.messageBody.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    messageViewHolder.messageBody.setText(Html.fromHtml(message.getContext()));
                    messageViewHolder.messageBody.setMovementMethod(LinkMovementMethod.getInstance());
                }
                // Visibility is set in both branches because holders are recycled; a body hidden
                // for one message would otherwise stay hidden for the next.
                messageViewHolder.messageBody.setVisibility(View.VISIBLE);
            } else {
                messageViewHolder.messageBody.setVisibility(View.GONE);
            }
            if(StringUtils.isNotEmpty(message.getVoice())) {
                messageViewHolder.btnPlaySound.setVisibility(View.VISIBLE);
                messageViewHolder.btnPlaySound.setOnClickListener(view -> {
                    View dialogView = LayoutInflater.from(mCtx).inflate(R.layout.voice_play_dialog, null);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mCtx, android.R.style.Theme_Material_Dialog_Alert);
                    // Not cancelable, so the dialog closes only through its close button, which
                    // stops playback before dismissing.
                    builder.setCancelable(false);
                    builder.setView(dialogView);
                    AlertDialog alertDialog = builder.show();
                    final AudioSenseiPlayerView audioSenseiPlayerView = dialogView.findViewById(R.id.voicePlayerMessage);
                    // The message's voice value is handed to the player as its audio source.
                    audioSenseiPlayerView.setAudioTarget(message.getVoice());
                    final Button btnCloseDialog = dialogView.findViewById(R.id.btnCloseVoicePlayerDialog);
                    btnCloseDialog.setOnClickListener(vv -> {
                        audioSenseiPlayerView.stop();
                        alertDialog.dismiss();
                    });
                });
            }else {
                // A recycled holder keeps its old click listener, but the hidden button cannot be
                // tapped.
                messageViewHolder.btnPlaySound.setVisibility(View.GONE);
            }
            // PrettyTime formats createdAt relative to the current time, in Turkish wording.
            messageViewHolder.createdAt.setText(new PrettyTime(new Locale("tr")).format(message.getCreatedAt()));
        }else {
            Toast.makeText(mCtx, "Item is null", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Used by both layouts, so my_message and their_message must each contain the views with ids
     * playSound, message_body and mmCreatedAt.
     */
    class MessageViewHolder extends RecyclerView.ViewHolder{

        TextView senderName, messageBody, createdAt;
        ImageView btnPlaySound;

        public MessageViewHolder(@NonNull View itemView) {
            super(itemView);
            btnPlaySound = itemView.findViewById(R.id.playSound);
            messageBody = itemView.findViewById(R.id.message_body);
            createdAt = itemView.findViewById(R.id.mmCreatedAt);
        }
    }
}
