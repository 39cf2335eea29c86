/*
 * Shows a paged message thread for one fortune code, lets the user send text messages, and polls
 * the server to notice new messages. A view model built from the fortune code supplies a paged
 * list that the adapter displays. reload() invalidates the current data source, so the paging
 * library loads fresh pages, and the observer submits them to the adapter. Sending and polling
 * both queue RequestGenerator calls through addToRequestQueue, and both call reload() when the
 * thread may have changed. Polling is a self-rescheduling Runnable on a Handler: onResume starts
 * it and onPause removes it.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.MessageViewModel;
import com.melvarix.fallame.fallameandroid.adapter.MessageViewModelFactory;
import com.melvarix.fallame.fallameandroid.adapter.MessagesAdapter;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.SendMessageRequest;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rygelouv.audiosensei.player.AudioSenseiListObserver;

import org.apache.commons.lang3.StringUtils;

public class MessagingFragment extends BaseFragment {

    private EditText editTextChatBox;
    private ImageView imgSendChatbox;

    /**
     * Code of the fortune whose thread is shown. It goes to the view model factory and to every
     * send and poll request, so newInstance or setFortuneCode must set it before onCreateView
     * runs.
     */
    private String fortuneCode;

    private RecyclerView messageListRecyclerView;
    private LinearLayoutManager llm;

    private MessageViewModel itemViewModel;
    private SwipeRefreshLayout swipeRefreshMessages;
    private Handler handler;
    /**
     * The same Runnable instance is posted and removed, which lets removeCallbacks find the
     * pending post.
     */
    private Runnable assignRunnable;

    /**
     * Message code of the newest message seen by the previous poll. It is null until the first
     * successful poll, so that first poll only records a value and never reloads.
     */
    private String lastMessageCode;

    public void setFortuneCode(String fortuneCode) {
        this.fortuneCode = fortuneCode;
    }

    MessagingFragmentEventListener eventListener;

    public void setEventListener(MessagingFragmentEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public static MessagingFragment newInstance(String requestCode, MessagingFragmentEventListener eventListener) {
        MessagingFragment fragment = new MessagingFragment();
        fragment.setFortuneCode(requestCode);
        fragment.setEventListener(eventListener);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in content and reused on later calls, so the layout is
        // inflated only once per fragment instance.
        if (content == null) {
            content = (ViewGroup) inflater.inflate(R.layout.messaging_fragment_layout, container, false);
        }

        // Poll interval in milliseconds, read from preferences. When nothing is stored it is
        // 10000, so the thread is checked every 10 s.
        delay = AppPreference.getInstance(getContext()).getLong(PreferenceType.MESSAGING_PING_DURATION, 10000);

        editTextChatBox = content.findViewById(R.id.editTextChatBox);
        imgSendChatbox = content.findViewById(R.id.imgSendChatbox);
        messageListRecyclerView = content.findViewById(R.id.reyclerview_message_list);

        llm = new LinearLayoutManager(getContext());
        // The poll treats element 0 of page 0 as the newest message. With reverse layout, position
        // 0 sits at the bottom, next to the input box.
        llm.setReverseLayout(true);
        messageListRecyclerView.setLayoutManager(llm);
        // recyclerView has fixed size
        messageListRecyclerView.setHasFixedSize(true);
        AudioSenseiListObserver.getInstance().registerLifecycle(getLifecycle());


        // The view model is scoped to this fragment. The factory receives the context and fortune
        // code only when the view model is first created; later calls return the existing
        // instance.
        itemViewModel = ViewModelProviders.of(this, new MessageViewModelFactory(getContext(), fortuneCode))
                .get(MessageViewModel.class);

        MessagesAdapter adapter = new MessagesAdapter(getContext());

        // Each new PagedList, from the first load and from every invalidate, replaces the
        // adapter's list. Clearing the refresh flag here stops the pull-to-refresh spinner.
        itemViewModel.itemPagedList.observe(getViewLifecycleOwner(), newlyLoaded -> {
            // called when new data loaded (including first)
            adapter.submitList(newlyLoaded);
            swipeRefreshMessages.setRefreshing(false);
        });
        messageListRecyclerView.setAdapter(adapter);


        swipeRefreshMessages = content.findViewById(R.id.swipeRefreshMessages);
        // Pull-to-refresh invalidates the data source. The spinner keeps turning until the
        // observer receives the new list.
        swipeRefreshMessages.setOnRefreshListener(this::reload);

        imgSendChatbox.setOnClickListener(v -> {
            // Empty input sends nothing and leaves the button enabled.
            if (StringUtils.isEmpty(editTextChatBox.getText().toString())) {
                return;
            }
            SendMessageRequest sendMessageRequest = SendMessageRequest.builder()
                    .type("text")
                    .context(editTextChatBox.getText().toString())
                    .build();
            // The text is already copied into the request, so the box can be cleared at once. The
            // button stays disabled until the response arrives, which blocks a second send of the
            // same text.
            imgSendChatbox.setEnabled(false);
            editTextChatBox.setText("");

            addToRequestQueue(RequestGenerator.builder()
                    .context(getContext())
                    .build().sendMessage(fortuneCode, sendMessageRequest, response -> {
                        // A failed send shows an alert with the server's error description, or a
                        // fallback text when there is none. After success or failure alike, the
                        // button is re-enabled and the list reloaded.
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
                        imgSendChatbox.setEnabled(true);
                        reload();

                    }));
        });

        // The no-argument Handler binds to the current thread's looper, so the polling runnable
        // runs on the UI thread.
        handler = new Handler();
        assignRunnable = this::assignLastMessage;
        // Runs one poll immediately. If the fragment is not visible yet, the call only clears
        // pending posts, and onResume starts the loop instead.
        assignLastMessage();

        return content;
    }

    /**
     * Fetches page 0 and compares its first message code with lastMessageCode, then reposts itself
     * after delay. When the fragment is not visible, it removes the pending post and the loop
     * stops.
     */
    private void assignLastMessage() {
        if (!isVisible()) {
            if (handler != null && assignRunnable != null) {
                handler.removeCallbacks(assignRunnable);
            }
            return;
        }

        this.addToRequestQueue(RequestGenerator.builder().context(getContext()).build().getMessages(fortuneCode, 0, response -> {
            // A failed or empty response returns before reposting, so polling stops until the next
            // onResume.
            if (!response.isOk() || response.getMessages().size() <= 0) {
                return;
            }

            String messageCode = response.getMessages().get(0).getMessageCode();
            // Example: the previous poll saw code "A" and this one sees "B", so the list reloads.
            // If both are "A", nothing happens apart from the repost.
            if (lastMessageCode != null && !lastMessageCode.equals(messageCode)) {
                reload();
            }

            lastMessageCode = messageCode;
            // Removing before posting keeps at most one pending poll, even if onResume also posted
            // one.
            handler.removeCallbacks(assignRunnable);
            handler.postDelayed(assignRunnable, delay);
        }));
    }

    public void reload() {
        try {
            // Invalidating the current DataSource makes the paged LiveData build a new source and
            // emit a fresh list. Any exception, such as a null value before the first source
            // exists, is recorded to Crashlytics and not rethrown.
            itemViewModel.liveDataSource.getValue().invalidate();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Pages that are not the one the user currently sees do not start polling.
        if (!getUserVisibleHint()) {
            return;
        }

        if (handler != null && assignRunnable != null) {
            // The first poll after resuming runs one interval later.
            handler.postDelayed(assignRunnable, delay);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling pauses with the screen; onResume posts it again.
        handler.removeCallbacks(assignRunnable);
    }

    /**
     * Default poll interval; onCreateView replaces it with the stored preference.
     */
    private long delay = 10000;

    /**
     * Callback type the host passes to newInstance.
     */
    public interface MessagingFragmentEventListener {


        void onNewMessageSent();

    }
}
