// Stand-in for stfalcon's ChatKit (not served); see MessagesListAdapter.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.stfalcon.chatkit.commons.models.IMessage;
import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Knows which holder and layout show each message. Text messages get a bubble built in code;
 * a registered content type gets its own layouts and holder classes, and the holders are made
 * through their (View, Object) constructor. The text holders put the message text into the view
 * tagged "messageText", when the row has one.
 */
public class MessageHolders {

    private static final String TEXT_TAG = "messageText";

    /**
     * Tells whether a message has content of the given registered type.
     */
    public interface ContentChecker<MESSAGE extends IMessage> {
        boolean hasContentFor(MESSAGE message, byte type);
    }

    private final List<ContentType> contentTypes = new ArrayList<>();
    private ContentChecker contentChecker;

    public <TYPE extends MessageContentType> MessageHolders registerContentType(
            byte type,
            Class<? extends BaseMessageViewHolder<TYPE>> incomingHolder, int incomingLayout,
            Class<? extends BaseMessageViewHolder<TYPE>> outcomingHolder, int outcomingLayout,
            ContentChecker contentChecker) {
        contentTypes.add(new ContentType(type, incomingHolder, incomingLayout, outcomingHolder, outcomingLayout));
        this.contentChecker = contentChecker;
        return this;
    }

    /**
     * View types: 0 and 1 are incoming and outgoing text, then two per registered content type.
     */
    @SuppressWarnings("unchecked")
    int getViewType(IMessage message, boolean outgoing) {
        int index = -1;
        if (message instanceof MessageContentType && contentChecker != null) {
            for (int i = 0; i < contentTypes.size(); i++) {
                if (contentChecker.hasContentFor(message, contentTypes.get(i).type)) {
                    index = i;
                    break;
                }
            }
        }
        return (index + 1) * 2 + (outgoing ? 1 : 0);
    }

    BaseMessageViewHolder<?> createViewHolder(ViewGroup parent, int viewType) {
        int index = viewType / 2 - 1;
        boolean outgoing = viewType % 2 == 1;
        if (index < 0) {
            View row = createTextRow(parent.getContext(), outgoing);
            return outgoing ? new OutcomingTextMessageViewHolder<>(row, null)
                    : new IncomingTextMessageViewHolder<>(row, null);
        }
        ContentType contentType = contentTypes.get(index);
        View view = LayoutInflater.from(parent.getContext())
                .inflate(outgoing ? contentType.outcomingLayout : contentType.incomingLayout, parent, false);
        Class<? extends BaseMessageViewHolder<?>> holderClass = outgoing ? contentType.outcomingHolder : contentType.incomingHolder;
        try {
            Constructor<? extends BaseMessageViewHolder<?>> constructor = holderClass.getDeclaredConstructor(View.class, Object.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + holderClass.getName(), e);
        }
    }

    /**
     * A bubble at the start (incoming, light) or the end (outgoing, dark) of the row.
     */
    private static View createTextRow(Context context, boolean outgoing) {
        float density = context.getResources().getDisplayMetrics().density;
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        int margin = (int) (8 * density);
        row.setPadding(margin, margin / 2, margin, margin / 2);

        TextView text = new TextView(context);
        text.setTag(TEXT_TAG);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        int padding = (int) (10 * density);
        text.setPadding(padding, padding, padding, padding);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(12 * density);
        bubble.setColor(outgoing ? Color.parseColor("#3F51B5") : Color.parseColor("#EEEEEE"));
        text.setBackground(bubble);
        text.setTextColor(outgoing ? Color.WHITE : Color.BLACK);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = outgoing ? Gravity.END : Gravity.START;
        row.addView(text, params);
        return row;
    }

    private static class ContentType {
        final byte type;
        final Class<? extends BaseMessageViewHolder<?>> incomingHolder;
        final int incomingLayout;
        final Class<? extends BaseMessageViewHolder<?>> outcomingHolder;
        final int outcomingLayout;

        @SuppressWarnings("unchecked")
        ContentType(byte type, Class<?> incomingHolder, int incomingLayout, Class<?> outcomingHolder, int outcomingLayout) {
            this.type = type;
            this.incomingHolder = (Class<? extends BaseMessageViewHolder<?>>) incomingHolder;
            this.incomingLayout = incomingLayout;
            this.outcomingHolder = (Class<? extends BaseMessageViewHolder<?>>) outcomingHolder;
            this.outcomingLayout = outcomingLayout;
        }
    }

    /**
     * A row of the message list, bound to one message at a time.
     */
    public abstract static class BaseMessageViewHolder<MESSAGE extends IMessage> extends RecyclerView.ViewHolder {

        protected Object payload;

        public BaseMessageViewHolder(View itemView, Object payload) {
            super(itemView);
            this.payload = payload;
        }

        public abstract void onBind(MESSAGE message);
    }

    /**
     * Shows the message text in the view tagged "messageText", when the row has one.
     */
    abstract static class BaseTextMessageViewHolder<MESSAGE extends IMessage> extends BaseMessageViewHolder<MESSAGE> {

        protected TextView text;

        BaseTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
            text = itemView.findViewWithTag(TEXT_TAG);
        }

        /**
         * Binds only the text, where ChatKit's text holders also fill in the message time and, on
         * incoming rows, the sender's avatar.
         */
        @Override
        public void onBind(MESSAGE message) {
            if (text != null) {
                text.setText(message.getText());
            }
        }
    }

    public static class IncomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseTextMessageViewHolder<MESSAGE> {

        public IncomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }

    public static class OutcomingTextMessageViewHolder<MESSAGE extends IMessage> extends BaseTextMessageViewHolder<MESSAGE> {

        public OutcomingTextMessageViewHolder(View itemView, Object payload) {
            super(itemView, payload);
        }
    }
}
