/*
 * Binds one row of the user's fortune list: code, localized status, free or paid label, unread
 * count, a type icon, a Turkish relative time, and three menu cards wired to the
 * MyFortuneEventListener. The fortune type string picks the icon. The AR type also hides the
 * status and menus and shows the type's Turkish description in place of the code. Visibility is
 * reset before the type switch so the AR changes do not carry over when a holder is reused.
 */
package com.melvarix.fallame.fallameandroid.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.listener.MyFortuneEventListener;
import com.melvarix.fallame.fallameandroid.api.response.FortuneSummary;
import com.melvarix.fallame.fallameandroid.enums.FortuneStatusEnum;
import com.melvarix.fallame.fallameandroid.enums.FortuneType;

import java.util.Date;
import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;

public class MyFortunesStandartViewHolder extends RecyclerView.ViewHolder {

    private View view;
    private ConstraintLayout myFortuneRowLayout;
    private TextView fortuneCodeTextView;
    private TextView fortuneCurrentStatus;
    private TextView myFortuneRelativeTime;
    private TextView myFortuneType;

    private ImageView imgFortuneType;
    private CardView cvLeftMenu, cvRightMenu, cvMiddleMenu;
    private TextView tvPendingMessages;

    /**
     * bind null-checks myFortuneType and myFortuneRelativeTime before using them, so a layout may
     * leave out those two views.
     */
    public MyFortunesStandartViewHolder(View itemView) {
        super(itemView);
        view = itemView;
        myFortuneRowLayout = itemView.findViewById(R.id.myFortuneRowLayout);
        fortuneCodeTextView = itemView.findViewById(R.id.fortuneCodeTextView);
        fortuneCurrentStatus = itemView.findViewById(R.id.fortuneCurrentStatus);
        myFortuneRelativeTime = itemView.findViewById(R.id.myFortuneRelativeTime);
        myFortuneType = itemView.findViewById(R.id.myFortuneType);
        imgFortuneType = itemView.findViewById(R.id.imgFortuneType);
        cvLeftMenu = itemView.findViewById(R.id.cvLeftMenu);
        cvRightMenu = itemView.findViewById(R.id.cvRightMenu);
        cvMiddleMenu = itemView.findViewById(R.id.cvMiddleMenu);
        tvPendingMessages = itemView.findViewById(R.id.tvPendingMessages);
    }

    public void bind(FortuneSummary fortuneSummary, MyFortuneEventListener myFortuneEventListener) {
        fortuneCodeTextView.setText(fortuneSummary.getCode());
        // The status string resource comes from FortuneStatusEnum.lookup with INITIAL as its
        // second argument, and is resolved through this view's context.
        fortuneCurrentStatus.setText(view.getContext().getString(FortuneStatusEnum.lookup(fortuneSummary.getStatus(), FortuneStatusEnum.INITIAL).getStringSource()));
        if (myFortuneType != null) {
            // getIsFree is unboxed here, so the summary must carry a free flag; true gives the
            // bonus label and false the paid one.
            myFortuneType.setText(fortuneSummary.getIsFree() ? "\uD83C\uDD93 Bonus" : "\uD83D\uDC51 Ücretli");
        }
        // The badge appears only for a positive unread count, so null or 0 hides it; a count of 3
        // shows "3".
        if (tvPendingMessages != null
                && fortuneSummary.getUnreadMessageCount() != null
                && fortuneSummary.getUnreadMessageCount() > 0L) {
            tvPendingMessages.setText(fortuneSummary.getUnreadMessageCount().toString());
            tvPendingMessages.setVisibility(View.VISIBLE);
        } else {
            tvPendingMessages.setVisibility(View.GONE);
        }

        // Reset the status and menus on every bind because the AR case hides them and holders are
        // recycled.
        fortuneCurrentStatus.setVisibility(View.VISIBLE);
        // The right menu card stays hidden in every case, and the middle one is shown again here
        // after an AR row hid it.
        cvRightMenu.setVisibility(View.GONE);
        cvMiddleMenu.setVisibility(View.VISIBLE);

        // An unknown or null type name leaves fortuneType null and gets the default icon.
        FortuneType fortuneType = null;
        try {
            // Enum.valueOf needs the exact constant name, so a case mismatch such as "tarot" also
            // falls back to the default icon.
            fortuneType = FortuneType.valueOf(fortuneSummary.getFortuneType());
        } catch (IllegalArgumentException | NullPointerException e) {
            // not a type this app knows
        }
        if (fortuneType != null) {
            switch (fortuneType) {
                case TAROT:
                    imgFortuneType.setBackground(view.getResources().getDrawable(R.drawable.ic_tarot));
                    break;
                case KATINA:
                    imgFortuneType.setBackground(view.getResources().getDrawable(R.drawable.ic_katina));
                    break;
                case YILDIZNAME:
                    imgFortuneType.setBackground(view.getResources().getDrawable(R.drawable.ic_shooting_star));
                    break;
                case TROUBLE:
                    imgFortuneType.setBackground(view.getResources().getDrawable(R.drawable.ic_cmental));
                    break;
                case COFFEE:
                    imgFortuneType.setBackground(view.getResources().getDrawable(R.drawable.ic_coffee_cup));
                    break;
                // An AR row keeps only the icon, the Turkish description in the code slot, the
                // time and the left menu card.
                case AR:
                    imgFortuneType.setBackground(view.getResources().getDrawable(R.drawable.ic_megaphone));
                    fortuneCurrentStatus.setVisibility(View.GONE);
                    cvRightMenu.setVisibility(View.GONE);
                    cvMiddleMenu.setVisibility(View.GONE);
                    fortuneCodeTextView.setText(fortuneType.getTurkishDescription());
                    break;
                // Known types without their own icon share the attachment icon used for unknown
                // names.
                default:
                    imgFortuneType.setBackground(view.getResources().getDrawable(R.drawable.ic_add_attachment));
                    break;
            }
        } else {
            imgFortuneType.setBackground(view.getResources().getDrawable(R.drawable.ic_add_attachment));
        }
        if (myFortuneRelativeTime != null && fortuneSummary != null) {

            Long updatedAt = fortuneSummary.getUpdatedAt();
            Long createdAt = fortuneSummary.getCreatedAt();
            // The update time wins over the creation time. Both are epoch milliseconds passed to
            // Date, and PrettyTime renders the gap to now in Turkish.
            Long displayedDateLong = updatedAt != null ? updatedAt : createdAt;
            myFortuneRelativeTime.setText(new PrettyTime(new Locale("tr")).format(new Date(displayedDateLong)));
        }
        // Left opens messages, right asks for deletion and middle asks for a vote; each lambda
        // captures this bind's summary.
        cvLeftMenu.setOnClickListener((view) -> myFortuneEventListener.onShowMessages(fortuneSummary));
        cvRightMenu.setOnClickListener((view) -> myFortuneEventListener.onDeleteRequested(fortuneSummary));
        cvMiddleMenu.setOnClickListener((view) -> myFortuneEventListener.onVoteRequested(fortuneSummary));
    }


}
