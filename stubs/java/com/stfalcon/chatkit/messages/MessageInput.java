// Stand-in for stfalcon's ChatKit (not served); a text field and a send button built in code.
package com.stfalcon.chatkit.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Hands non-empty text to the input listener when send is pressed, and clears the field when the
 * listener accepts it.
 */
public class MessageInput extends LinearLayout {

    /**
     * Returns true when the input was accepted.
     */
    public interface InputListener {
        boolean onSubmit(CharSequence input);
    }

    private final EditText input;
    private InputListener inputListener;

    public MessageInput(Context context) {
        this(context, null);
    }

    public MessageInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        input = new EditText(context);
        input.setHint("Message");
        addView(input, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(context);
        send.setText("Send");
        send.setOnClickListener(v -> submit());
        addView(send);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    private void submit() {
        CharSequence text = input.getText();
        if (inputListener != null && text.toString().trim().length() > 0 && inputListener.onSubmit(text)) {
            input.setText("");
        }
    }
}
