/*
 * Runs a step-by-step flow that builds and sends a trouble-type fortune request. The single
 * TroubleRequest created at start is passed to each step fragment (topic selection, palm photos,
 * personal data), so every step fills the same object. Each fragment reports back through the
 * listener interfaces this activity implements, and each callback shows the next fragment. After
 * the data step, two server lookups pick an offer type and then a list of fortune tellers, with an
 * indefinite snackbar shown while each request is pending. Payment and restart both return to
 * topic selection.
 */
package com.melvarix.fallame.fallameandroid.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.OfferType;
import com.melvarix.fallame.fallameandroid.api.response.SendFortuneResponse;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.enums.FortuneType;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;
import com.melvarix.fallame.fallameandroid.fragment.ChooseFortuneTypeFragment;
import com.melvarix.fallame.fallameandroid.fragment.ChooseOfferTypeFragment;
import com.melvarix.fallame.fallameandroid.fragment.PaymentFragment;
import com.melvarix.fallame.fallameandroid.fragment.troublefixer.TFPalmPhotoFragment;
import com.melvarix.fallame.fallameandroid.fragment.troublefixer.TFPersonalDataFragment;
import com.melvarix.fallame.fallameandroid.fragment.troublefixer.TFTopicSelectionFragment;
import com.melvarix.fallame.fallameandroid.model.TroubleRequest;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;

import es.dmoral.toasty.Toasty;

import lombok.NonNull;

public class TroubleFixerActivity extends BaseActivity implements
        TFTopicSelectionFragment.EventListener,
        TFPalmPhotoFragment.EventListener,
        TFPersonalDataFragment.EventListener,
        ChooseOfferTypeFragment.ChooseOfferTypeListener,
        ChooseFortuneTypeFragment.ChooseFortuneTypeEventListener,
        PaymentFragment.PaymentFragmentEventListener {

    private View bottomSheetView;
    private BottomSheetDialog mBottomSheetDialog;

    /**
     * Created once in setActivityItems and handed to every step fragment; restarts after payment
     * or a new-request callback reuse this instance instead of building a fresh one.
     */
    private TroubleRequest troubleRequest;

    // Views
    private ImageView btnQuitTF;

    private FragmentManager fragmentManager;

    @Override
    protected int setActivityView() {
        return R.layout.activity_trouble_fixer;
    }

    @Override
    protected void setActivityItems() {
        fragmentManager = getSupportFragmentManager();

        btnQuitTF = findViewById(R.id.btnQuitTF);

        // The assignment inside the call stores the new request in the field, so later steps get
        // the same object the first fragment writes to.
        showFragment(TFTopicSelectionFragment.newInstance(troubleRequest = TroubleRequest.builder().build(), this), false);

        btnQuitTF.setOnClickListener(view -> {
            finish();
        });

        // The intro sheet keeps showing on every launch until its button is tapped, because only
        // that button saves the preference as true; closing the sheet any other way leaves it
        // false.
        if (!AppPreference.getInstance(getApplicationContext()).getBool(PreferenceType.WHAT_IS_TROUBLE_FIXER, false)) {

            mBottomSheetDialog = new BottomSheetDialog(TroubleFixerActivity.this);
            bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_mental, null);

            bottomSheetView.findViewById(R.id.btnMentalReaded).setOnClickListener(view -> {
                GenericUtil.showToasty(getApplicationContext(), ToastyType.SUCCESS,
                        "Teşekkürler!").show();
                AppPreference.getInstance(getApplicationContext()).save(PreferenceType.WHAT_IS_TROUBLE_FIXER, true);
                mBottomSheetDialog.dismiss();
            });

            mBottomSheetDialog.setContentView(bottomSheetView);
            mBottomSheetDialog.show();
        }
    }

    /**
     * Places fragments in troubleFixerFrameLayout; the first and restart screens pass false for
     * addToBackStack, while later steps pass true.
     */
    private void showFragment(@NonNull Fragment fragment, boolean addToBackStack) {
        super.showFragment(fragmentManager, R.id.troubleFixerFrameLayout, fragment, addToBackStack);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only both grants move on to the palm photo step; anything else keeps the user on topic
        // selection with an error toast.
        if (requestCode == 777) {
            // The length check makes sure both requested permissions came back; index 0 and 1
            // follow the order of the array passed in onTopicSelected.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showFragment(TFPalmPhotoFragment.newInstance(troubleRequest, this), true);
            } else {
                GenericUtil.showToasty(TroubleFixerActivity.this, ToastyType.ERROR,
                        "İzinler verilmeden bir sonraki aşamaya geçemiyoruz.").show();
            }
        }

        // Forwarded for every request code, including 777, so the base class still sees the
        // result.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onTopicSelected() {
        // If both storage permissions are already granted, the photo step opens at once; otherwise
        // the request goes out with code 777, and onRequestPermissionsResult opens the photo step
        // only if both are granted.
        if (ContextCompat.checkSelfPermission(TroubleFixerActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(TroubleFixerActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            showFragment(TFPalmPhotoFragment.newInstance(troubleRequest, this), true);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    777);
        }
    }

    @Override
    public void onImagesReady() {
        showFragment(TFPersonalDataFragment.newInstance(troubleRequest, this), true);
    }

    @Override
    public void onDataSelected() {
        onReadyForOfferSelection(FortuneType.TROUBLE);
    }

    /**
     * Public and shared by the data step, which always passes TROUBLE; the snackbar stays up until
     * the server answers.
     */
    public void onReadyForOfferSelection(FortuneType fortuneType) {

        Snackbar snackbar = showSnackOnTop(
                getString(R.string.looking_for_offers_expert),
                R.color.red2,
                R.color.white,
                Snackbar.LENGTH_INDEFINITE);

        addToRequestQueue(
                RequestGenerator.builder().context(getApplicationContext()).build().availableOfferTypes(fortuneType, response -> {

                    // Dismissed first so the indefinite snackbar never outlives the request,
                    // whether the answer is ok or not.
                    snackbar.dismiss();

                    if (response.isOk()) {
                        // With, for example, three offer types the user picks one in
                        // ChooseOfferTypeFragment; otherwise the first type is used directly and
                        // the chooser is skipped.
                        if (response.getOfferInformation().getOfferTypes().size() > 1) {
                            showFragment(ChooseOfferTypeFragment.newInstance(response.getOfferInformation(), fortuneType, this), true);
                        } else {
                            onOfferTypeSelected(fortuneType, response.getOfferInformation().getOfferTypes().get(0));
                        }
                    } else {
                        GenericUtil.showToasty(getApplicationContext(), ToastyType.ERROR,
                                "Lütfen bir kaç dakika sonra tekrar deneyin").show();
                    }
                }));
    }

    /**
     * Second lookup: the fortune tellers available for the chosen type and offer.
     */
    @Override
    public void onOfferTypeSelected(final FortuneType fortuneType, final OfferType offerType) {

        Snackbar snackbar = showSnackOnTop(
                getString(R.string.looking_for_fortune_experts),
                R.color.red2,
                R.color.white,
                Snackbar.LENGTH_INDEFINITE);

        addToRequestQueue(
                RequestGenerator.builder().context(getApplicationContext()).build().availableFortuneTellers(fortuneType, offerType, response -> {

                    snackbar.dismiss();

                    if (response.isOk()) {
                        // An empty list shows a long snackbar and no new fragment, so the user
                        // stays on the current screen and can choose again.
                        if (response.getFortuneTellers().size() == 0) {
                            showSnackOnTop(
                                    getString(R.string.no_available_expert),
                                    R.color.red2,
                                    R.color.white,
                                    Snackbar.LENGTH_LONG);
                        } else {
                            showFragment(ChooseFortuneTypeFragment.newInstance(fortuneType, response.getFortuneTellers(), this), true);
                        }
                    } else {
                        GenericUtil.showToasty(getApplicationContext(), ToastyType.ERROR,
                                "Lütfen bir kaç dakika sonra tekrar deneyin.").show();
                    }
                }));
    }

    @Override
    public void onFortuneCreated(SendFortuneResponse fortuneResponse) {
        // The created fortune's code goes into the success toast, and then the whole flow closes.
        GenericUtil.showToasty(getApplicationContext(), ToastyType.SUCCESS,
                fortuneResponse.getFortune().getCode() + " oluşturuldu \uD83D\uDC4D").show();
        finish();
    }

    @Override
    public void requestCreditsRefresh() {
        // no-op
    }

    @Override
    public void onPaymentRequested() {
        // Pushed on the back stack, so back returns to the step that asked for payment.
        showFragment(PaymentFragment.newInstance(this), true);
    }

    @Override
    public void onPaymentReceived() {
        Toasty.success(getApplicationContext(), "Şimdi tekrar başlayabiliriz.").show();

        // Restarts at topic selection without a back stack entry, reusing the request already
        // filled in.
        showFragment(TFTopicSelectionFragment.newInstance(troubleRequest, this), false);
    }

    @Override
    public void onNewFortuneRequested() {
        showFragment(TFTopicSelectionFragment.newInstance(troubleRequest, this), false);
    }
}
