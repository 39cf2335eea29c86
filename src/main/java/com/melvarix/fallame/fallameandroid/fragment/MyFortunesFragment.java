/*
 * Lists fortune requests under one of the tabs of a bottom bar and forwards the user's actions on
 * them to a host listener. The tab index chooses the request: index 2 (CUSTOMER_ACTIVE_ITEM) loads
 * pending fortunes, while other indexes load commenter fortunes for a state string. retrieveList
 * saves the chosen tab to preferences and shows a loading placeholder. On the response it either
 * fills the adapter and shows the list, or puts a message in the placeholder. Commenters see the
 * bar, restored to their saved tab. Other users get it hidden and fixed at index 2. Lists reload
 * on resume, on tab select or reselect, on pull-to-refresh and after a delete.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.MyFortunesAdapter;
import com.melvarix.fallame.fallameandroid.adapter.listener.MyFortuneEventListener;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.listener.BaseResultListener;
import com.melvarix.fallame.fallameandroid.api.response.BaseResponse;
import com.melvarix.fallame.fallameandroid.api.response.FortuneSummary;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;

import java.util.ArrayList;

import me.ibrahimsn.lib.SmoothBottomBar;

public class MyFortunesFragment extends BaseFragment {

    MyFortunesAdapter myFortunesAdapter;
    ConstraintLayout noFortuneLayout;
    SwipeRefreshLayout swipeMyFortunes;
    RecyclerView myFortunesRecyclerView;
    private Button myFortunesSendFortuneButton;
    private TextView noFortuneExistsText;
    private SmoothBottomBar bottomCommenter;

    /**
     * Tab index that selects the pending-fortunes request. It is also the fixed tab for users who
     * are not commenters.
     */
    private int CUSTOMER_ACTIVE_ITEM = 2;

    public static MyFortunesFragment newInstance(MyFortunesFragmentEventListener eventListener) {
        MyFortunesFragment fragment = new MyFortunesFragment();
        fragment.setEventListener(eventListener);
        return fragment;
    }

    MyFortunesFragmentEventListener eventListener;

    public void setEventListener(MyFortunesFragmentEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (content == null) {
            content = (ViewGroup) inflater.inflate(R.layout.my_fortune_fragment_layout, container, false);
        }

        noFortuneLayout = content.findViewById(R.id.noFortuneLayout);
        swipeMyFortunes = content.findViewById(R.id.swipeMyFortunes);
        myFortunesRecyclerView = content.findViewById(R.id.myFortunesRecyclerView);
        myFortunesSendFortuneButton = content.findViewById(R.id.myFortunesSendFortuneButton);
        noFortuneExistsText = content.findViewById(R.id.noFortuneExistsText);
        bottomCommenter = content.findViewById(R.id.bottomCommenter);

        // Hidden by default; only commenters get to switch tabs.
        bottomCommenter.setVisibility(View.GONE);
        if (UserManager.getInstance(getContext()).isCommenter()) {
            bottomCommenter.setVisibility(View.VISIBLE);
            // The last tab saved by retrieveList, or 0 when none is stored, so a commenter comes
            // back to the tab they left.
            int selectedItem = AppPreference.getInstance(getContext()).getInt(PreferenceType.LAST_SELECTED_COMMENTER_MENU, 0);
            bottomCommenter.setActiveItem(selectedItem);

        } else {
            bottomCommenter.setActiveItem(CUSTOMER_ACTIVE_ITEM);
        }

        // Both selecting and reselecting reload, so tapping the current tab refreshes it.
        bottomCommenter.setOnItemSelectedListener(index -> {
            retrieveList(index);
        });

        bottomCommenter.setOnItemReselectedListener(index -> {
            retrieveList(index);
        });


        // The adapter starts empty and retrieveList fills it. Each callback reaches the host only
        // when both eventListener and the item are non-null.
        myFortunesAdapter = MyFortunesAdapter.builder()
                .context(getActivity())
                .holders(new ArrayList<>())
                .listener(new MyFortuneEventListener() {
                    @Override
                    public void onShowMessages(FortuneSummary fortuneSummary) {
                        if (eventListener != null && fortuneSummary != null) {
                            eventListener.onShowFortunePageRequested(fortuneSummary);
                        }
                    }

                    @Override
                    public void onDeleteRequested(FortuneSummary summary) {
                        if (eventListener != null && summary != null) {
                            // Once the host reports the delete result, the list reloads whether or
                            // not the delete succeeded.
                            eventListener.onDeleteRequested(summary.getCode(), response -> {
                                retrieveList();
                            });
                        }
                    }

                    @Override
                    public void onVoteRequested(FortuneSummary summary) {
                        if (eventListener != null && summary != null) {
                            // The host's vote response becomes a toast: a thank-you on success,
                            // otherwise the server's error description or a generic error text.
                            eventListener.onVoteRequested(summary.getCode(), response -> {
                                if (response.isOk()) {
                                    GenericUtil.showToasty(MyFortunesFragment.this.getContext(), ToastyType.SUCCESS, "Teşekkür ederiz, yorumunuz mutlaka değerlendirilecektir ❤️").show();
                                } else {
                                    GenericUtil.showToasty(MyFortunesFragment.this.getContext(), ToastyType.ERROR, response.getError() != null ? response.getError().getDesc() : "İşlem hatası").show();
                                }
                            });
                        }
                    }
                }).build();

        myFortunesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        myFortunesRecyclerView.setAdapter(myFortunesAdapter);

        // Pull-to-refresh reloads the currently active tab. The response handler clears the
        // refreshing flag.
        swipeMyFortunes.setOnRefreshListener(this::retrieveList);

        myFortunesSendFortuneButton.setOnClickListener((v) -> {
            // Asks the host to start a new fortune request.
            eventListener.onNewFortuneRequested();
        });

        return content;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the page the user currently sees reloads on resume.
        if (!getUserVisibleHint()) {
            return;
        }

        retrieveList();

    }

    /**
     * Reloads whichever tab the bar has active. For users who are not commenters, that is always
     * CUSTOMER_ACTIVE_ITEM.
     */
    private void retrieveList() {
        retrieveList(this.bottomCommenter.getActiveItem());
    }

    private void retrieveList(int selectedItem) {
        // The tab is saved before the request is made, so the next onCreateView restores it even
        // if the request fails.
        AppPreference.getInstance(getContext()).save(PreferenceType.LAST_SELECTED_COMMENTER_MENU, selectedItem);

        // The placeholder shows a loading text and the list stays hidden until a response arrives.
        noFortuneLayout.setVisibility(View.VISIBLE);
        swipeMyFortunes.setVisibility(View.GONE);
        noFortuneExistsText.setText("Getiriliyor...");

        if (selectedItem == CUSTOMER_ACTIVE_ITEM) {
            addToRequestQueue(RequestGenerator.builder().context(getContext()).build().getPendingFortunes(response -> {
                // On error the placeholder shows an error text. The list stays hidden and the
                // adapter keeps its old entries.
                if (!response.isOk()) {
                    noFortuneExistsText.setText("İşlem Hatası..");

                } else if (response.getRequests() != null && !response.getRequests().isEmpty()) {
                    // cleanAll comes before addHolders so that entries from another tab or an
                    // earlier load do not remain.
                    myFortunesAdapter.cleanAll();
                    myFortunesAdapter.addHolders(response.getRequests());

                    noFortuneLayout.setVisibility(View.GONE);
                    swipeMyFortunes.setVisibility(View.VISIBLE);

                } else {
                    // A null or empty list shows the placeholder with a "none found" text.
                    noFortuneLayout.setVisibility(View.VISIBLE);
                    swipeMyFortunes.setVisibility(View.GONE);
                    noFortuneExistsText.setText("Hiç Talep Bulunamadı!");
                }


                // The refresh spinner stops in all three outcomes.
                swipeMyFortunes.setRefreshing(false);
            }));
        } else {
            // Index 0 and index 1 each map to one state code for the commenter query.
            String state = "";
            switch (selectedItem) {
                case 0:
                    state = "T9";
                    break;

                case 1:
                    state = "T8";
                    break;
            }
            // Handles the response in the same three ways as the pending-fortunes branch: error
            // text, filled list, or "none found" placeholder.
            addToRequestQueue(RequestGenerator.builder().context(getContext()).build().getCommenterFortunes(state, response -> {
                if (!response.isOk()) {
                    noFortuneExistsText.setText("İşlem Hatası..");

                } else if (response.getRequests() != null && !response.getRequests().isEmpty()) {
                    myFortunesAdapter.cleanAll();
                    myFortunesAdapter.addHolders(response.getRequests());

                    noFortuneLayout.setVisibility(View.GONE);
                    swipeMyFortunes.setVisibility(View.VISIBLE);

                } else {
                    noFortuneLayout.setVisibility(View.VISIBLE);
                    swipeMyFortunes.setVisibility(View.GONE);
                    noFortuneExistsText.setText("Hiç Talep Bulunamadı!");
                }
                swipeMyFortunes.setRefreshing(false);
            }));
        }
    }

    /**
     * Host callbacks. The delete and vote methods take a result listener that the host calls with
     * the server response; the fragment uses it to reload the list or show a toast.
     */
    public interface MyFortunesFragmentEventListener {

        void onNewFortuneRequested();

        void onShowFortunePageRequested(FortuneSummary fortuneSummary);

        void onDeleteRequested(String fortuneCode, BaseResultListener<BaseResponse> baseResultListener);

        void onVoteRequested(String fortuneCode, BaseResultListener<BaseResponse> baseResultListener);

        void onShowUrlFragment(String url, String title);
    }
}
