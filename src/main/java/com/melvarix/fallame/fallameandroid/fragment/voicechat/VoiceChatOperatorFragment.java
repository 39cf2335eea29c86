/*
 * Operator side of a voice call: it loads the fortune request behind the call and embeds its
 * messaging view, and lets the operator start billing by sliding a control. A startBilling request
 * goes out when the slide completes. If it succeeds, charging starts: a charge request one second
 * later, then another 10 seconds after each response. Charge responses warn when the customer has
 * no credit left and show the remaining credit. onDestroy removes the pending charge run.
 */
package com.melvarix.fallame.fallameandroid.fragment.voicechat;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.Call;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;
import com.melvarix.fallame.fallameandroid.fragment.WebMessagingFragment;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;
import com.google.android.material.snackbar.Snackbar;
import com.ncorti.slidetoact.SlideToActView;

public class VoiceChatOperatorFragment extends BaseVoiceChatFragment {
    private SlideToActView btnStartBilling;
    /**
     * Set only after the fortune request loads, so it stays null until then.
     */
    private WebMessagingFragment webMessagingFragment;

    public static VoiceChatOperatorFragment newInstance(Call call) {
        VoiceChatOperatorFragment fragment = new VoiceChatOperatorFragment();
        fragment.setCall(call);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (content == null) {
            content = (ViewGroup) inflater.inflate(R.layout.voice_chat_operator_layout, container, false);
        }

        btnStartBilling = content.findViewById(R.id.btnStartBilling);

        // Billing starts only from this slide, never on its own.
        btnStartBilling.setOnSlideCompleteListener(onBillingStartRequested());

        // The request id comes from the call restored in onCreate, so this also works on a
        // recreated fragment.
        addToRequestQueue(RequestGenerator.builder()
                .context(getContext())
                .build()
                .getFortune(call.getRequestId(), getFortuneResponse -> {
                    // Once the fortune request loads, its messaging view is embedded in vcoWMFl,
                    // unless the fragment has gone by then.
                    if (!isAdded()) {
                        return;
                    }
                    // The fragment's close callback does nothing.
                    webMessagingFragment = WebMessagingFragment.newInstance(getFortuneResponse.getRequest(), () -> {

                    });
                    // commitAllowingStateLoss lets the replacement go through even if the response
                    // arrives after state has been saved. vcoWMFl is in this fragment's view, so the
                    // child manager holds the chat and it leaves with this fragment.
                    getChildFragmentManager().beginTransaction().replace(R.id.vcoWMFl, webMessagingFragment).commitAllowingStateLoss();
                }));

        return content;
    }

    private SlideToActView.OnSlideCompleteListener onBillingStartRequested() {
        // Each completed slide sends one startBilling request for the call.
        return view -> addToRequestQueue(RequestGenerator.builder()
                .context(getContext())
                .build()
                .startBilling(call.getCallId(), startBillingResponse -> {
                    if (startBillingResponse.isOk()) {
                        // The charging loop begins only after the server has accepted billing.
                        startChargingRequests();
                        GenericUtil.showToasty(getContext(), ToastyType.SUCCESS, "Müşteriden falcık çekmeye başladım.").show();
                        // Hidden only on success; after a failure the control stays visible.
                        btnStartBilling.setVisibility(View.GONE);
                    } else {
                        GenericUtil.showToasty(getContext(), ToastyType.ERROR, "Müşteriden falcık alamıyorum. Konuşup kapatmalısın.").show();
                    }
                }));
    }

    private void startChargingRequests() {
        // The first charge goes out after one second, and later ones follow the 10-second
        // reschedule inside the runnable.
        handler.postDelayed(checkBilling, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the pending callback ends the charging loop; an in-flight charge response finds
        // the fragment gone and schedules nothing.
        handler.removeCallbacks(checkBilling);
    }

    private Handler handler = new Handler();
    // Charges the call, then polls again every 10 seconds
    private Runnable checkBilling = new Runnable() {
        @Override
        public void run() {
            addToRequestQueue(RequestGenerator.builder()
                    .context(getContext())
                    .build()
                    .chargeCall(call.getCallId(), chargeCallResponse -> {
                        if (!isAdded()) {
                            return;
                        }
                        // The warning needs both an OK response and no further credit; the
                        // snackbar below depends only on remaining credit being present.
                        if (chargeCallResponse.isOk() && !chargeCallResponse.isHasMoreCredit()) {
                            GenericUtil.showToasty(getContext(), ToastyType.WARNING, "Müşterinin yeterli kredisi kalmadı. 1 dakika içinde sohbeti sonlandırmanı öneriyoruz.").show();
                        }

                        if (chargeCallResponse.getRemainingCredit() != null) {
                            showSnackOnTop("Müşterinin " + chargeCallResponse.getRemainingCredit().getAvailablePaidString() + " falcığı kaldı.", R.color.splashText, R.color.black, Snackbar.LENGTH_SHORT).show();
                        }

                        // Rescheduled regardless of the response, so charging continues until the
                        // fragment is destroyed.
                        handler.postDelayed(checkBilling, 10000);
                    }));
        }
    };

}
