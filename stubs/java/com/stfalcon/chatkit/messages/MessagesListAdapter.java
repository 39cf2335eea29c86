// Stand-in for stfalcon's ChatKit (not served); a plain message list adapter. Position 0 holds
// the newest message, which a reversed MessagesList shows at the bottom.
package com.stfalcon.chatkit.messages;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows messages through MessageHolders; a message whose user id equals senderId is outgoing.
 * When the oldest message is bound, the load-more listener is asked for the next page, once per
 * list size.
 */
public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MessageHolders.BaseMessageViewHolder<MESSAGE>> {

    /**
     * Asked for older messages; page counts the pages asked for before, from 0.
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int page, int totalItemsCount);
    }

    private final String senderId;
    private final MessageHolders holders;
    /**
     * Only messages are listed, unlike ChatKit's adapter, which also puts date headers between
     * messages of different days.
     */
    private final List<MESSAGE> items = new ArrayList<>();
    private OnLoadMoreListener loadMoreListener;
    private RecyclerView recyclerView;
    private int loadMorePage = 0;
    private int loadMoreRequestedAt = 0;

    /**
     * The rows shown here carry no avatars or images, so the image loader is not used.
     */
    public MessagesListAdapter(String senderId, MessageHolders holders, ImageLoader imageLoader) {
        this.senderId = senderId;
        this.holders = holders;
    }

    public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Adds the newest message; with scroll, the list moves to it.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Adds older messages, given newest first unless reverse is set.
     */
    public void addToEnd(List<MESSAGE> messages, boolean reverse) {
        List<MESSAGE> older = new ArrayList<>(messages);
        if (reverse) {
            Collections.reverse(older);
        }
        int start = items.size();
        items.addAll(older);
        notifyItemRangeInserted(start, older.size());
    }

    public void clear() {
        items.clear();
        loadMorePage = 0;
        loadMoreRequestedAt = 0;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        MESSAGE message = items.get(position);
        boolean outgoing = senderId != null && message.getUser() != null && senderId.equals(message.getUser().getId());
        return holders.getViewType(message, outgoing);
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public MessageHolders.BaseMessageViewHolder<MESSAGE> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return (MessageHolders.BaseMessageViewHolder<MESSAGE>) holders.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolders.BaseMessageViewHolder<MESSAGE> holder, int position) {
        holder.onBind(items.get(position));
        if (position == items.size() - 1 && loadMoreListener != null && items.size() > loadMoreRequestedAt) {
            loadMoreRequestedAt = items.size();
            loadMoreListener.onLoadMore(loadMorePage++, items.size());
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }
}
