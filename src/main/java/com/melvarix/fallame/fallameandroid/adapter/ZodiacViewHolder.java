/*
 * Holds one zodiac comment row, finding its comment and source views once at construction and
 * filling them from a ZodiacComment on each bind.
 */
package com.melvarix.fallame.fallameandroid.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.response.ZodiacComment;

class ZodiacViewHolder extends RecyclerView.ViewHolder {

    protected View holderView;

    private TextView comment, source;

    public ZodiacViewHolder(View itemView) {
        super(itemView);
        this.holderView = itemView;

        this.comment = holderView.findViewById(R.id.txtComment);
        this.source = holderView.findViewById(R.id.txtSource);
    }

    /**
     * Both fields are set on every bind, so a recycled row never keeps text from an earlier
     * comment.
     */
    public void bind(ZodiacComment zodiacComment) {
        this.comment.setText(zodiacComment.getContent());
        this.source.setText(zodiacComment.getSource());
    }
}
