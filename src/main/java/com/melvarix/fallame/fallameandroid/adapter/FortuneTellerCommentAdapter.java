/*
 * Shows the vote comments of one fortune teller summary as a RecyclerView list, one row per
 * comment holding only its text. The adapter keeps the summary from its constructor and reads the
 * comment list through it on every count and bind, so it holds no list of its own.
 */
package com.melvarix.fallame.fallameandroid.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.response.FortuneTellerSummary;

public class FortuneTellerCommentAdapter extends RecyclerView.Adapter<FortuneTellerCommentAdapter.MyViewHolder> {
    private FortuneTellerSummary fortuneTellerSummary;
    
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent,
        int viewType) {
        
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.row_fortuneteller_comment, parent, false);
        
        return new MyViewHolder(itemView);
    }
    
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        
        // The position indexes straight into the same list whose size getItemCount returns, so the
        // two stay in step.
        FortuneTellerSummary.Vote.Comment comment = this.fortuneTellerSummary.getVote().getComments().get(position);
        
        holder.commenterCommentDetail.setText(comment.getVoteComment());
    }
    
    @Override
    public int getItemCount() {
        // The summary, its vote and its comment list must all be present before the list is shown,
        // since each is read here on every call.
        return this.fortuneTellerSummary.getVote().getComments().size();
    }
    
    public FortuneTellerCommentAdapter(FortuneTellerSummary fortuneTellerSummary) {
       this.fortuneTellerSummary = fortuneTellerSummary;
    }
    
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView commenterCommentDetail;
        
        public MyViewHolder(View view) {
            super(view);
            // The text view is looked up once per holder, so binding only has to set its text.
            this.commenterCommentDetail = view.findViewById(R.id.commenterCommentDetail);
        }
    }
}
