/*
 * Shows one fortune request, picked by its code. On view creation it wires the review and remove
 * controls and saves the code as the last visited one in preferences. It then calls refresh(),
 * which fetches the request and, after a short delay, shows either a status panel or a messaging
 * child fragment. The child is a web or native variant, chosen by a stored preference, and
 * shouldGoBack() asks whichever child was created whether back navigation may go ahead. The fetch,
 * the remove and interaction operations and the vote all use the same fortuneCode, so it must be
 * set before the view is created, as newInstance does.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.youkai.simpleratingview.SimpleRatingView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.listener.BaseResultListener;
import com.melvarix.fallame.fallameandroid.api.response.FortuneRequest;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.enums.FortuneOperationType;
import com.melvarix.fallame.fallameandroid.enums.FortuneStatusEnum;
import com.melvarix.fallame.fallameandroid.enums.MessagingInfrastructureType;
import com.melvarix.fallame.fallameandroid.util.AdRequestFactory;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class ShowMyFortuneFragment extends BaseFragment {

    private final static MessagingInfrastructureType MESSAGING_INFRA_TYPE = MessagingInfrastructureType.CHATKIT;

    /**
     * Code of the request shown here. When it is null, refresh() returns at once: the loading
     * dialog never opens and the panels stay as inflated.
     */
    private String fortuneCode;

    private ConstraintLayout fallameOnItLayout;
    private TextView fortuneCodeMf;
    private TextView fallameWorkTitle;
    private TextView fallameWorkDesc;
    private FrameLayout messagingFrameLayout;
    /**
     * Set by setupMessagingFragment according to the messaging preference; shouldGoBack() checks
     * the native child first.
     */
    private WebMessagingFragment webMessagingFragment;
    private NewMessagingFragment newMessagingFragment;

    private TextView tvReview;
    private ImageView ivReview;
    private TextView tvRemoveFortune;
    private ImageView ivRemoveFortune;

    private AlertDialog askingFallameDialog;
    private View askingFallameDialogView;

    /**
     * Used to go back to the fortune list after a successful hide, or when the web child asks for
     * it. It is set only through newInstance or setEventListener and is not kept in the arguments
     * bundle.
     */
    ShowMyFortuneFragmentEventListener eventListener;

    /**
     * The code and the listener go into plain fields, not into fragment arguments.
     */
    public static ShowMyFortuneFragment newInstance(String fortuneCode, ShowMyFortuneFragmentEventListener eventListener) {
        ShowMyFortuneFragment fragment = new ShowMyFortuneFragment();
        fragment.setFortuneCode(fortuneCode);
        fragment.setEventListener(eventListener);
        return fragment;
    }

    public void setFortuneCode(String fortuneCode) {
        this.fortuneCode = fortuneCode;
    }

    public void setEventListener(ShowMyFortuneFragmentEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // content comes from the base class and is reused once inflated, so the same view tree is
        // returned again. The ad, listeners and loading dialog below are still rebuilt on every
        // call.
        if (null == content) {
            content = (ViewGroup) inflater.inflate(R.layout.show_my_fortune_layout, container, false);
        }

        // A new interstitial is built each time the view is created; the listener below shows it
        // 3000 ms after onAdLoaded fires.
        InterstitialAd interstitialAd = AdRequestFactory.createGoogleInterstitialAd(getContext(), AdRequestFactory.AdUnits.INTERSTITIAL_MESSAGE);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Show the interstitial a few seconds after it has loaded
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        interstitialAd.show();
                    }
                }, 3000);

            }
        });

        fallameOnItLayout = content.findViewById(R.id.fallameOnItLayout);
        fortuneCodeMf = content.findViewById(R.id.fortuneCodeMf);
        fallameWorkTitle = content.findViewById(R.id.fallameWorkTitle);
        fallameWorkDesc = content.findViewById(R.id.fallameWorkDesc);
        messagingFrameLayout = content.findViewById(R.id.messagingFrameLayout);
        tvReview = content.findViewById(R.id.tvReview);
        ivReview = content.findViewById(R.id.ivReview);
        tvRemoveFortune = content.findViewById(R.id.tvRemoveFortune);
        ivRemoveFortune = content.findViewById(R.id.ivRemoveFortune);

        // The icon and the label of each action share one handler, so a tap on either opens the
        // same dialog.
        ivReview.setOnClickListener(view -> {
            loadVotingSystem();
        });
        tvReview.setOnClickListener(view -> {
            loadVotingSystem();
        });
        tvRemoveFortune.setOnClickListener(view -> {
            removeFortune();
        });
        ivRemoveFortune.setOnClickListener(view -> {
            removeFortune();
        });

        // Not cancelable, so the user cannot dismiss the loading dialog while refresh() waits;
        // only the response callback, or the view going, dismisses it.
        askingFallameDialog = new AlertDialog.Builder(getContext()).create();
        askingFallameDialogView = LayoutInflater.from(getContext()).inflate(R.layout.loading_my_fortune_progress, null);
        askingFallameDialog.setView(askingFallameDialogView);
        askingFallameDialog.setCancelable(false);

        fortuneCodeMf.setText(fortuneCode);

        // Saved before the fetch, so the code is remembered even when the request is not found or
        // the call fails.
        AppPreference.getInstance(getContext()).save(PreferenceType.LAST_VISITED_FORTUNE_REQUEST_CODE, fortuneCode);

        // Must stay after the dialog is built above, because refresh() shows askingFallameDialog.
        refresh();

        return content;
    }

    private void setupMessagingFragment(FortuneRequest fortuneRequest) {
        // Only the exact value "WEB" picks the web child, and it is also the default when nothing
        // is stored; any other value picks NewMessagingFragment.
        String messagingType = AppPreference.getInstance(getContext()).getStr(PreferenceType.MESSAGING_TYPE, "WEB");

        if (messagingType.equals("WEB")) {
            webMessagingFragment = WebMessagingFragment.newInstance(fortuneRequest, new WebMessagingFragment.EventListener() {
                @Override
                public void showFortuneList() {
                    eventListener.showFortuneList();
                }
            });
            // replace() swaps whatever sits in the messaging frame, so repeated refreshes keep one
            // child fragment rather than stacking them. The frame is in this fragment's view, so
            // the child manager holds it and it leaves with this fragment.
            getChildFragmentManager().beginTransaction().replace(R.id.messagingFrameLayout, webMessagingFragment).commit();
        } else {
            // The native child's callback reports an interaction. Only commenters send an
            // INTERACTION operation for it, and only a failure shows up, as a toast.
            newMessagingFragment = NewMessagingFragment.newInstance(fortuneRequest, () -> {
                if (UserManager.getInstance(getContext()).isCommenter()) {

                    operateFortune(FortuneOperationType.INTERACTION, baseResp -> {
                        if (!baseResp.isOk()) {
                            showToast("İşlem Başarısız Oldu.", Toast.LENGTH_LONG);
                        }
                    });
                }
            });
            getChildFragmentManager().beginTransaction().replace(R.id.messagingFrameLayout, newMessagingFragment).commit();
        }

    }

    /**
     * Asks for confirmation before hiding the request. Only a successful HIDE response returns to
     * the fortune list; otherwise a failure toast appears and the screen stays as it is.
     */
    private void removeFortune() {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
        alertBox.setTitle("Kaldır");
        alertBox.setMessage("Kaldırmak istediğinden emin misin?");
        alertBox.setIcon(R.drawable.ic_confused);
        alertBox.setPositiveButton("Evet, Kaldır", (dialog, which) -> {
            dialog.dismiss();
            operateFortune(FortuneOperationType.HIDE, baseResp -> {
                if (baseResp.isOk()) {
                    eventListener.showFortuneList();

                } else {
                    showToast("İşlem Başarısız Oldu.", Toast.LENGTH_LONG);
                }
            });
        });
        alertBox.setNegativeButton("Vazgeç", (dialog, which) -> dialog.dismiss());
        alertBox.show();
    }

    /**
     * Queues one operation for the current code, sent as the enum's code value; the listener gets
     * the response.
     */
    private void operateFortune(FortuneOperationType type, BaseResultListener listener) {
        RequestGenerator rg = RequestGenerator.builder().context(getContext()).build();
        addToRequestQueue(rg.fortuneOperate(fortuneCode, type.getCode(), listener));
    }

    /**
     * Opens a rating dialog with a free-text comment; Close dismisses it without sending anything.
     */
    private void loadVotingSystem() {
        View votingRootView = LayoutInflater.from(getContext()).inflate(R.layout.vote_fortune_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.R.style.Theme_Material_Dialog_Alert);
        builder.setView(votingRootView);

        // show() creates the dialog, shows it and returns it, so the Send callback below can
        // dismiss it later.
        AlertDialog dialog = builder.show();

        EditText editVoteComment = votingRootView.findViewById(R.id.editVoteComment);
        SimpleRatingView rateView = votingRootView.findViewById(R.id.voteSRView);
        Button buttonSend = votingRootView.findViewById(R.id.btnVoteSend);

        buttonSend.setOnClickListener(view -> {
            // The rating is sent as its enum constant name, together with the comment text.
            SimpleRatingView.Rating rateVoteResult = rateView.getRating();

            RequestGenerator rg = RequestGenerator.builder().context(getContext()).build();
            // The dialog closes whatever the response, with thanks only for a recorded vote; each
            // tap of Send queues another vote.
            addToRequestQueue(rg.voteRequest(fortuneCode, rateVoteResult.name(), editVoteComment.getText().toString(), baseResp -> {
                if (baseResp.isOk())
                    Toast.makeText(getContext(), "Teşekkürler! Oyunuz mutlaka dikkate alınacaktır.", Toast.LENGTH_SHORT).show();
                else
                    showToast("İşlem Başarısız Oldu.", Toast.LENGTH_LONG);
                dialog.dismiss();
            }));
        });

        Button buttonClose = votingRootView.findViewById(R.id.btnCloseVR);
        buttonClose.setOnClickListener(view -> dialog.dismiss());

    }

    /**
     * Fetches the request and sets the view state from it. A failed or empty response shows the
     * not-found panel, and a REJECTED status shows the rejected panel. Any other status shows the
     * chat to commenters, or to anyone when the status is message-ready, and the general waiting
     * panel otherwise.
     */
    private void refresh() {
        if (null == fortuneCode) return;

        askingFallameDialog.show();

        RequestGenerator rg = RequestGenerator.builder().context(getContext()).build();
        addToRequestQueue(rg.getFortune(fortuneCode, baseResponse -> {


            // The result is applied 1000 ms after the response arrives, keeping the loading dialog
            // up at least that long; a view left by then gets nothing (onDestroyView closed the
            // dialog).
            new Handler().postDelayed(() -> {
                if (getView() == null) return;
                if (baseResponse.isOk() && baseResponse.getRequest() != null) {

                    boolean isCommenter = UserManager.getInstance(getContext()).isCommenter();

                    // The messaging child is attached for every request that is found, rejected
                    // ones included. Only the ready branch below makes the frame visible.
                    setupMessagingFragment(baseResponse.getRequest());

                    if (baseResponse.getRequest().getStatus().equals("REJECTED")) {

                        fallameOnItLayout.setVisibility(View.VISIBLE);
                        fallameWorkTitle.setText(getString(R.string.my_fortune_rejected));
                        fallameWorkDesc.setText(getString(R.string.my_fortune_rejected_desc));
                        votingActivated(false);
                    } else {

                        List<String> onMessageReadyOnes = FortuneStatusEnum.getMessageReadyOnes();

                        // Example: a status listed by getMessageReadyOnes shows the chat even to a
                        // non-commenter. A status not in that list shows the general panel unless
                        // the user is a commenter.
                        if (isCommenter || onMessageReadyOnes.contains(baseResponse.getRequest().getStatus())) {

                            fallameOnItLayout.setVisibility(View.GONE);
                            messagingFrameLayout.setVisibility(View.VISIBLE);
                            votingActivated(true);

                        } else {
                            fallameOnItLayout.setVisibility(View.VISIBLE);
                            fallameWorkTitle.setText(getString(R.string.my_fortune_general));
                            fallameWorkDesc.setText(getString(R.string.my_fortune_general_desc));
                            votingActivated(false);
                        }


                    }
                } else {
                    fallameOnItLayout.setVisibility(View.VISIBLE);
                    fallameWorkTitle.setText(getString(R.string.not_found_fortune));
                    fallameWorkDesc.setText(getString(R.string.not_found_fortune_desc));

                    votingActivated(false);
                }
                // Dismissed on every outcome, once the panels are set.
                askingFallameDialog.dismiss();

            }, 1000L);
        }));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the loading dialog if the delayed result has not closed it yet, so the dialog
        // does not outlive the view.
        askingFallameDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Back-press check for the host. With a native child it calls stopMessageChecking and allows
     * back. With a web child, back is allowed only when the child agrees, and only then is the
     * child stopped. With no child, back is always allowed.
     */
    public boolean shouldGoBack() {
        if (null != newMessagingFragment) {
            newMessagingFragment.stopMessageChecking();

        } else if (null != webMessagingFragment) {
            boolean shouldGoBack = webMessagingFragment.shouldGoBack();

            if (shouldGoBack) {
                webMessagingFragment.stopWorking();

            }
            return shouldGoBack;
        }
        return true;
    }

    /**
     * Lets the host switch back to the fortune list.
     */
    public interface ShowMyFortuneFragmentEventListener {
        void showFortuneList();
    }

    private void votingActivated(boolean active) {

    }
}
