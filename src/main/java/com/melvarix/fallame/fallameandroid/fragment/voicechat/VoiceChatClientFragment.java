/*
 * Shows the customer's remaining paid credit during a voice call by polling the customer info
 * endpoint. onCreateView inflates the layout once, reusing the kept view afterwards. It then finds
 * the counter and posts the first check. Each response updates the text when it is OK and has a
 * customer, then schedules the next run 10 seconds later. At most one run is therefore pending at
 * a time. onDestroy removes that pending run.
 */
package com.melvarix.fallame.fallameandroid.fragment.voicechat;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.Call;

public class VoiceChatClientFragment extends BaseVoiceChatFragment {
    private TextView remainingPaidFortuneCount;

    public static VoiceChatClientFragment newInstance(Call call) {
        VoiceChatClientFragment fragment = new VoiceChatClientFragment();
        fragment.setCall(call);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation and only inflated the first time.
        if (content == null) {
            content = (ViewGroup) inflater.inflate(R.layout.voice_chat_client_layout, container, false);
        }

        remainingPaidFortuneCount = content.findViewById(R.id.remainingPaidFortuneCount);

        // A zero delay runs the first check on the handler's next pass instead of waiting 10
        // seconds.
        handler.postDelayed(checkCredit, 0);

        return content;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the pending callback stops the polling loop; a request already in flight finds
        // the fragment gone and posts no more runs.
        handler.removeCallbacks(checkCredit);
    }

    private Handler handler = new Handler();
    // Refreshes the remaining credit, then polls again every 10 seconds
    private Runnable checkCredit = new Runnable() {
        @Override
        public void run() {
            addToRequestQueue(RequestGenerator.builder()
                    .context(getContext())
                    .build()
                    .getCustomerInfo(getCustomerInfoResponse -> {
                        if (!isAdded()) {
                            return;
                        }
                        if (getCustomerInfoResponse.isOk() && getCustomerInfoResponse.getCustomer() != null) {
                            // Concatenating with "" turns the credit value into text for setText.
                            remainingPaidFortuneCount.setText("" + getCustomerInfoResponse.getCustomer().getBalance().getAllAvailablePaidCredit());
                        }
                        // Rescheduled even when the response is not OK, so a failed check does not
                        // end polling.
                        handler.postDelayed(checkCredit, 10000);
                    }));
        }
    };

}
