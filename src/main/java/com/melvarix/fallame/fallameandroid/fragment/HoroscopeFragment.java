/*
 * Shows horoscope comments for the zodiac code saved in preferences. When the view is created and
 * a code is already stored, reload fetches that sign's data and binds its comment list into the
 * RecyclerView through a new HoroscopeAdapter. reload is also handed to setGenericView as the
 * callback for the horoscope name and code arrays, so a code picked there goes through the same
 * request path. When the server has no comments yet, a dialog is shown, and confirming it asks the
 * host, through HoroscopeFragmentEventListener, to go back to the main page.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.HoroscopeAdapter;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.ZodiacDataResponse;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;

public class HoroscopeFragment extends BaseFragment {

    /**
     * Package-private and assigned only through setEventListener or newInstance; it is read only
     * when the no-data dialog is confirmed.
     */
    HoroscopeFragmentEventListener eventListener;

    public void setEventListener(HoroscopeFragmentEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Factory that attaches the host's listener right after construction, so the listener is in
     * place before any view or request exists.
     */
    public static HoroscopeFragment newInstance(HoroscopeFragmentEventListener eventListener) {
        HoroscopeFragment horoscopeFragment = new HoroscopeFragment();
        horoscopeFragment.setEventListener(eventListener);
        return horoscopeFragment;
    }

    /**
     * Single callback the host implements to move the user back to the main page after the
     * empty-horoscope dialog.
     */
    public interface HoroscopeFragmentEventListener {

        void onMainPageRequested();

    }

    private HoroscopeAdapter horoscopeAdapter;
    private RecyclerView horoscopeRV;
    private TextView horoscopeType;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated only while content is null, so a reused fragment keeps its view
        // tree, but the two view lookups below run again on every call.
        if (content == null) {
            content = (ViewGroup) inflater.inflate(R.layout.horoscope_layout, container, false);
        }

        horoscopeType = content.findViewById(R.id.horoscopeType);
        horoscopeRV = content.findViewById(R.id.rvHoroscopeComments);

        // The empty-string default stands for "no sign chosen yet", so only a stored non-empty
        // code starts a request straight away; with nothing stored, the list stays empty until a
        // selection arrives through setGenericView.
        if (!AppPreference.getInstance(getContext()).getStr(PreferenceType.HOROSCOPE, "").isEmpty()) {
            reload(AppPreference.getInstance(getContext()).getStr(PreferenceType.HOROSCOPE, ""));
        }

        // The two arrays are passed as a pair of display names and codes, and this::reload is the
        // callback that receives the chosen code.
        setGenericView(PreferenceType.HOROSCOPE, R.array.horoscope_list, R.array.horoscope_code, R.string.select_horoscope, horoscopeType, this::reload);
        return content;
    }

    /**
     * Builds a request for the given code and queues it with addToRequestQueue; all view work
     * happens later, in the response callback.
     */
    private void reload(String code) {
        addToRequestQueue(
                RequestGenerator.builder()
                        .context(getContext())
                        .build()
                        .zodiacGetData(code, (ZodiacDataResponse response) -> {
                                    // A null information object, a null comment list and an empty
                                    // comment list all count as "not ready" and fall through to
                                    // the dialog.
                                    if (response.getZodiacInformation() != null && response.getZodiacInformation().getComments() != null && !response.getZodiacInformation().getComments().isEmpty()) {
                                        // Each successful response builds a new adapter and sets a
                                        // new LinearLayoutManager, replacing whatever the previous
                                        // reload bound.
                                        horoscopeAdapter = HoroscopeAdapter.builder()
                                                .context(getActivity())
                                                .holders(response.getZodiacInformation().getComments())
                                                .build();
                                        horoscopeRV.setLayoutManager(new LinearLayoutManager(getContext()));
                                        horoscopeRV.setAdapter(horoscopeAdapter);
                                    } else {
                                        new AlertDialog.Builder(getContext(), R.style.FallameAlertDialog)
                                                .setTitle("Burç Bilgisi")
                                                .setMessage("Burç bilgilerini hazırlamak ve sizler için en iyi hale getirmek bir kaç saat almaktadır. Lütfen tekrar gelerek kontrol edin.")
                                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                    // Dismisses first, then notifies the host, so the
                                                    // dialog is closed before navigation back to the
                                                    // main page starts.
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                        eventListener.onMainPageRequested();
                                                    }
                                                })
                                                .setIcon(android.R.drawable.ic_dialog_info)
                                                .show();
                                    }
                                }
                        ));
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
