/*
 * Chat screen for one FortuneRequest built on ChatKit's MessagesList: it shows text and voice
 * messages, sends text, pages in older messages and polls for new ones. The fragment is its own
 * content checker. A message of type "voice" with a non-empty voice value uses the custom voice
 * holders, and gets this fragment as its player listener, so playback goes through the single
 * AudioView. loadMessages(page) appends a server page to the list and, for page 0, records the
 * first message as the newest. checkNewMessages polls page 0; when the newest code has changed it
 * clears the list and reloads from page 0. onResume posts the check, each check reposts itself
 * through triggerMessageCheck, and stopMessageChecking cancels it.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.holder.IncomingVoiceMessageViewHolder;
import com.melvarix.fallame.fallameandroid.adapter.holder.OutcomingVoiceMessageViewHolder;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.FortuneRequest;
import com.melvarix.fallame.fallameandroid.api.response.Message;
import com.melvarix.fallame.fallameandroid.api.response.SendMessageRequest;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.keenfin.audioview.AudioView;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.io.IOException;

public class NewMessagingFragment extends BaseFragment implements MessageHolders.ContentChecker<Message>, Message.AudioPlayerListener {

    /**
     * Content type id registered with MessageHolders and matched in hasContentFor; both places
     * must use the same value.
     */
    private static final byte CONTENT_TYPE_VOICE = 1;

    private MessagesListAdapter<Message> adapter;

    /**
     * Newest message from the last load of page 0. While it is null, polling never reloads the
     * list.
     */
    private Message lastKnownMessage;

    private FortuneRequest request;


    private AudioView audioView;

    private Handler handler;
    private Runnable messageCheckRunnable;

    /**
     * Poll interval in milliseconds. onCreateView replaces this default with the stored
     * preference, which falls back to 10000.
     */
    long pingDuration = 1000;

    public static NewMessagingFragment newInstance(FortuneRequest request, EventListener eventListener) {
        NewMessagingFragment fragment = new NewMessagingFragment();
        fragment.setRequest(request);
        fragment.setEventListener(eventListener);
        return fragment;
    }

    public void setPingDuration(long pingDuration) {
        this.pingDuration = pingDuration;
    }

    public void setRequest(FortuneRequest request) {
        this.request = request;
    }

    EventListener eventListener;

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * ChatKit asks this for each message and registered type. For the voice type it answers true
     * only when the voice value is non-null and non-empty and the type is "voice"; for any other
     * type it answers false. Each match also gets this fragment as its player listener.
     */
    @Override
    public boolean hasContentFor(Message message, byte type) {

        boolean has = false;
        switch (type) {
            case CONTENT_TYPE_VOICE:
                has = (message.getVoice() != null
                        && !message.getVoice().isEmpty()
                        && "voice".equals(message.getType()));
                break;
        }

        if (has) {
            message.setAudioPlayerListener(this);
        }
        return has;
    }

    /**
     * Playback uses one shared AudioView fed from the file URL for the message's voice value. On
     * an IOException the trace is printed and the view is hidden again.
     */
    @Override
    public void onRequested(Message message) {

        // Turns the message's voice value into a file download URL.
        String url = RequestGenerator.createFileGetUrl(message.getVoice());
        try {
            audioView.setVisibility(View.VISIBLE);
            audioView.setDataSource(Uri.parse(url));
            audioView.start();
        } catch (IOException e) {
            e.printStackTrace();
            audioView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (content == null) {
            content = (ViewGroup) inflater.inflate(R.layout.new_messaging_fragment_layout, container, false);
        }

        audioView = content.findViewById(R.id.audioViewer);
        setPingDuration(AppPreference.getInstance(getContext()).getLong(PreferenceType.MESSAGING_PING_DURATION, 10000));

        MessagesList messagesList = content.findViewById(R.id.messagesList);
        MessageInput messageInput = content.findViewById(R.id.mInput);

        // Loads each image URL that ChatKit asks for into the given view with Glide.
        ImageLoader imageLoader = (ImageView imageView, String url, Object payload) ->
                Glide.with(getContext()).load(url).into(imageView);


        MessageHolders holders = new MessageHolders()
                .registerContentType(CONTENT_TYPE_VOICE,
                        IncomingVoiceMessageViewHolder.class,
                        R.layout.item_custom_incoming_voice_message,
                        OutcomingVoiceMessageViewHolder.class,
                        R.layout.item_custom_outcoming_voice_message,
                        this);

        // The current user's id is the sender id; ChatKit uses it to lay out a message as outgoing
        // or incoming.
        adapter = new MessagesListAdapter<>(UserManager.getInstance(getContext()).userId(), holders, imageLoader);
        adapter.setLoadMoreListener((page, totalItemsCount) -> {
            // Fetches another page only while fewer items are shown than the request's total
            // message count. Example: with 20 shown and a total of 45, the next page is loaded;
            // once 45 are shown, loading stops.
            if (totalItemsCount < request.getTotalMessageCount()) {
                loadMessages(page + 1);
            }
        });

        messagesList.setAdapter(adapter);

        // Returning true tells ChatKit the input was accepted, so it clears the field. The message
        // appears only when the server echoes it back.
        messageInput.setInputListener((input) -> {
            SendMessageRequest sendMessageRequest = SendMessageRequest.builder()
                    .type("text")
                    .context(input.toString())
                    .build();

            addToRequestQueue(RequestGenerator.builder()
                    .context(getContext())
                    .build().sendMessage(request.getCode(), sendMessageRequest, response -> {
                        // A failed send shows an alert with the server's error description, or a
                        // fallback text when there is none.
                        if (!response.isOk()) {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
                            dialog.setTitle("Gönderilemedi");
                            dialog.setMessage(response.getError() != null ? response.getError().getDesc() : "Mesaj Gönderilemedi!");
                            dialog.setIcon(R.drawable.ic_info);
                            dialog.setPositiveButton("Tamam", (dialogInterface, which) -> {
                                dialogInterface.dismiss();
                            });
                            dialog.show();
                        }
                        if (response.getMessage() != null) {
                            // The echoed message is added at the newest end and the list scrolls
                            // to it. The host is then told that a message was sent.
                            adapter.addToStart(response.getMessage(), true);
                            eventListener.onNewMessageSent();
                        }
                    }));

            return true;
        });

        // Only the first page is loaded here. Polling starts when onResume posts the check.
        loadMessages(0);
        handler = new Handler();
        messageCheckRunnable = this::checkNewMessages;

        return content;
    }

    private void checkNewMessages() {
        // Without a request it returns without reposting, which ends the loop.
        if (request == null) {
            return;
        }

        this.addToRequestQueue(RequestGenerator.builder().context(getContext()).build().getMessages(request.getCode(), 0, response -> {
            if (response.isOk() && response.getMessages().size() > 0) {
                // When the newest code differs from the recorded one, the list is cleared and page
                // 0 reloaded, which also updates lastKnownMessage.
                if (lastKnownMessage != null && !lastKnownMessage.getMessageCode().equals(response.getMessages().get(0).getMessageCode())) {
                    adapter.clear();
                    loadMessages(0);
                }
            }

            // Reposts after every response, failures included, so the loop continues until
            // stopMessageChecking cancels it.
            triggerMessageCheck();
        }));
    }


    private void loadMessages(int page) {
        if (request == null || request.getCode() == null) {
            return;
        }

        this.addToRequestQueue(RequestGenerator.builder().context(getContext()).build().getMessages(request.getCode(), page, response -> {
            if (response.isOk() && response.getMessages().size() > 0) {
                // Each page is appended after the messages already shown, so later pages hold
                // older messages.
                adapter.addToEnd(response.getMessages(), false);
                // only the first page holds the newest message
                if (page == 0) {
                    lastKnownMessage = response.getMessages().get(0);
                }
            }
        }));
    }

    private void triggerMessageCheck() {
        // Removing before posting keeps at most one pending check, even when onResume also posted
        // one.
        handler.removeCallbacks(messageCheckRunnable);
        handler.postDelayed(messageCheckRunnable, pingDuration);
    }


    @Override
    public void onResume() {
        super.onResume();

        if (!getUserVisibleHint()) {
            return;
        }

        if (handler != null && messageCheckRunnable != null) {
            // The first check after resuming runs one interval later.
            handler.postDelayed(messageCheckRunnable, pingDuration);
        }
    }

    /**
     * Cancels only the pending post. A check already in flight still reposts when its response
     * arrives.
     */
    public void stopMessageChecking() {
        if (handler != null) {
            handler.removeCallbacks(messageCheckRunnable);
        }
    }

    /**
     * Host callback, called after a send that the server echoed back.
     */
    public interface EventListener {

        void onNewMessageSent();


    }
}
