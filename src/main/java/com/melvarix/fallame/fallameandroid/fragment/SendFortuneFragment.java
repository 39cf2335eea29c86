/*
 * Builds the coffee fortune submission screen: profile fields that are prefilled from
 * AppPreference and saved back as the user edits them, and four photo slots filled from the
 * camera, the gallery or the server's drink-for-me response. Tapping a slot records its index in
 * lastSelectedImage and opens a shared bottom sheet. The sheet checks permissions and launches a
 * pick, and onActivityResult passes the picked URI through lastCameraUri to loadImage, which
 * stores it in that slot's field and preference. The send button fetches settings first, then
 * checks profile completeness and the photos before handing off to the event listener.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.PermissionChecker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.enums.ActivityRequestCode;
import com.melvarix.fallame.fallameandroid.enums.FortuneType;
import com.melvarix.fallame.fallameandroid.util.ImageUtil;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ibotta.android.support.pickerdialogs.SupportedDatePickerDialog;

import java.io.IOException;

import org.joda.time.DateTime;

/**
 * Fragment holding the form state between picker launches and their results; the send path calls
 * eventListener without a null check, so newInstance or setEventListener must have supplied it
 * before the button is tapped.
 */
public class SendFortuneFragment extends BaseFragment {
  private SendFortuneFragmentEventListener eventListener;
  private EditText nameInput;
  private EditText surnameInput;
  private TextView ageText;
  private TextView genderText;
  private TextView fortuneTopicText;
  private TextView maritalStatusText;
  private TextView jobText;
  private Button sendFortuneButton;
  /**
   * Per-slot local picks; null means the slot has no camera or gallery image, and the send check
   * reads only the first three of these.
   */
  private Uri firstUri = null;
  private Uri secondUri = null;
  private Uri thirdUri = null;
  private Uri fourthUri = null;
  private BottomSheetDialog mBottomSheetDialog;
  private View bottomSheetView;
  private ConstraintLayout firstPhotoLayout;
  private ConstraintLayout secondPhotoLayout;
  private ConstraintLayout thirdPhotoLayout;
  private ConstraintLayout fourthPhotoLayout;
  private ImageView firstImage;
  private ImageView secondImage;
  private ImageView thirdImage;
  private ImageView fourthImage;
  private TextView addFirstText;
  private TextView addSecondText;
  private TextView addThirdText;
  private TextView addFourthText;
  /**
   * Slot index from 1 to 4 set by the last tapped photo layout; while it is still 0, loadImage
   * matches no branch and does nothing.
   */
  private int lastSelectedImage;
  /**
   * Hand-off between launching a pick and loadImage: camera launches set it through
   * generateCameraUri, and gallery results overwrite it with the returned content URI.
   */
  private Uri lastCameraUri;
  private CardView cardDrinkForMe;
  /**
   * Set only after a successful drink-for-me response; when true, the send check skips the local
   * photo requirement.
   */
  private boolean drinkForMeSelected = false;

  /**
   * The listener goes straight onto the instance field rather than into the arguments bundle.
   */
  public static SendFortuneFragment newInstance(SendFortuneFragmentEventListener eventListener) {
    SendFortuneFragment fragment = new SendFortuneFragment();
    fragment.setEventListener(eventListener);
    return fragment;
  }

  public void setEventListener(SendFortuneFragmentEventListener eventListener) {
    this.eventListener = eventListener;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    // If content was already inflated by an earlier call, the same view tree is kept and only the
    // view lookups and listeners below are bound again.
    if (content == null) {
      content = (ViewGroup) inflater.inflate(R.layout.send_fortune_fragment_layout, container, false);
    }

    nameInput = content.findViewById(R.id.nameInput);
    surnameInput = content.findViewById(R.id.surnameInput);
    ageText = content.findViewById(R.id.ageText);
    genderText = content.findViewById(R.id.genderText);
    fortuneTopicText = content.findViewById(R.id.fortuneTopicText);
    maritalStatusText = content.findViewById(R.id.maritalStatusText);
    jobText = content.findViewById(R.id.jobText);
    sendFortuneButton = content.findViewById(R.id.sendFortuneButton);
    firstPhotoLayout = content.findViewById(R.id.firstPhotoLayout);
    secondPhotoLayout = content.findViewById(R.id.secondPhotoLayout);
    thirdPhotoLayout = content.findViewById(R.id.thirdPhotoLayout);
    fourthPhotoLayout = content.findViewById(R.id.fourthPhotoLayout);
    firstImage = content.findViewById(R.id.firstImage);
    secondImage = content.findViewById(R.id.secondImage);
    thirdImage = content.findViewById(R.id.thirdImage);
    fourthImage = content.findViewById(R.id.fourthImage);
    addFirstText = content.findViewById(R.id.addFirstText);
    addSecondText = content.findViewById(R.id.addSecondText);
    addThirdText = content.findViewById(R.id.addThirdText);
    addFourthText = content.findViewById(R.id.addFourthText);
    cardDrinkForMe = content.findViewById(R.id.cardDrinkForMe);

    // Clears server-provided images left from an earlier visit, so a stale "drink for me" result
    // is not reused; the drinkForMeSelected flag goes with them.
    AppPreference.getInstance(this.getContext()).remove(PreferenceType.PROFILE_IMAGE_1);
    AppPreference.getInstance(this.getContext()).remove(PreferenceType.PROFILE_IMAGE_2);
    AppPreference.getInstance(this.getContext()).remove(PreferenceType.PROFILE_IMAGE_3);
    AppPreference.getInstance(this.getContext()).remove(PreferenceType.PROFILE_IMAGE_4);
    drinkForMeSelected = false;

    // Each setter prefills its view from stored preferences and attaches a listener that writes
    // later changes back, so stored profile data stays in step with the form.
    setNameOperations();
    setSurnameOperations();
    setAgeOperations();
    setGenderOperations();
    setFortuneTopicOperations();
    setMaritalStatusOperations();
    setJobOperations();
    setSendFortuneOperations();

    // One bottom sheet serves all four slots; which slot receives the picked image is decided only
    // by lastSelectedImage at the moment the result arrives.
    mBottomSheetDialog = new BottomSheetDialog(getContext());
    bottomSheetView = inflater.inflate(R.layout.upload_bottom_sheet, null);
    mBottomSheetDialog.setContentView(bottomSheetView);

    // Both statements run on the main thread before either sheet option can be tapped, so the slot
    // index is set before any pick starts.
    firstPhotoLayout.setOnClickListener(v -> {
      mBottomSheetDialog.show();
      lastSelectedImage = 1;
    });

    secondPhotoLayout.setOnClickListener(v -> {
      mBottomSheetDialog.show();
      lastSelectedImage = 2;
    });

    thirdPhotoLayout.setOnClickListener(v -> {
      mBottomSheetDialog.show();
      lastSelectedImage = 3;
    });

    fourthPhotoLayout.setOnClickListener(v -> {
      mBottomSheetDialog.show();
      lastSelectedImage = 4;
    });

    ConstraintLayout selectFromCamera = bottomSheetView.findViewById(R.id.cameraLayout);
    ConstraintLayout selectFromGallery = bottomSheetView.findViewById(R.id.galleryLayout);
    // The sheet is dismissed before the permission check; when permissions are missing, only the
    // request is made and the user must tap the option again, because this class does not resume
    // the pick afterwards.
    selectFromCamera.setOnClickListener(v -> {
      mBottomSheetDialog.dismiss();
      if (checkPermissionAvailable()) {
        pickImageFromCamera();
      } else {
        requestPermission();
      }
    });
    selectFromGallery.setOnClickListener(v -> {
      mBottomSheetDialog.dismiss();
      if (checkPermissionAvailable()) {
        pickImageFromGallery();
      } else {
        requestPermission();
      }
    });

    // Each tap asks the server for a ready-made image set; the result fills all four slots at once
    // instead of the local URIs.
    cardDrinkForMe.setOnClickListener(v -> {
      RequestGenerator requestGenerator = RequestGenerator.builder().context(getContext()).build();
      addToRequestQueue(
          requestGenerator.drinkCoffeeForMe(drinkForMeResponse -> {
            // A null list or one with fewer than four files changes nothing, so the slots and
            // drinkForMeSelected keep their earlier values.
            if (drinkForMeResponse.getFiles() != null && drinkForMeResponse.getFiles()
                .size() >= 4) {
              // The four server file identifiers are stored in the same preference keys that
              // onCreateView clears on entry.
              AppPreference.getInstance(this.getContext())
                  .save(PreferenceType.PROFILE_IMAGE_1, drinkForMeResponse.getFiles().get(0));
              AppPreference.getInstance(this.getContext())
                  .save(PreferenceType.PROFILE_IMAGE_2, drinkForMeResponse.getFiles().get(1));
              AppPreference.getInstance(this.getContext())
                  .save(PreferenceType.PROFILE_IMAGE_3, drinkForMeResponse.getFiles().get(2));
              AppPreference.getInstance(this.getContext())
                  .save(PreferenceType.PROFILE_IMAGE_4, drinkForMeResponse.getFiles().get(3));

              // createFileGetUrl turns each stored identifier into a loadable address, which Glide
              // fetches and crops to a circle.
              Glide.with(this.getContext())
                  .load(RequestGenerator.createFileGetUrl(drinkForMeResponse.getFiles().get(0)))
                  .apply(RequestOptions.circleCropTransform()).into(firstImage);
              Glide.with(this.getContext())
                  .load(RequestGenerator.createFileGetUrl(drinkForMeResponse.getFiles().get(1)))
                  .apply(RequestOptions.circleCropTransform()).into(secondImage);
              Glide.with(this.getContext())
                  .load(RequestGenerator.createFileGetUrl(drinkForMeResponse.getFiles().get(2)))
                  .apply(RequestOptions.circleCropTransform()).into(thirdImage);
              Glide.with(this.getContext())
                  .load(RequestGenerator.createFileGetUrl(drinkForMeResponse.getFiles().get(3)))
                  .apply(RequestOptions.circleCropTransform()).into(fourthImage);

              firstImage.setVisibility(View.VISIBLE);
              addFirstText.setVisibility(View.GONE);
              secondImage.setVisibility(View.VISIBLE);
              addSecondText.setVisibility(View.GONE);
              thirdImage.setVisibility(View.VISIBLE);
              addThirdText.setVisibility(View.GONE);
              fourthImage.setVisibility(View.VISIBLE);
              addFourthText.setVisibility(View.GONE);
              // The flag is set last, after the views and preferences are filled, and it lets the
              // send check pass without any local photo URIs.
              drinkForMeSelected = true;
            }
          })
      );
    });

    return content;
  }

  private void pickImageFromCamera() {
    // lastCameraUri is cleared first and then set by generateCameraUri to the FileProvider URI the
    // camera writes into; the camera result is handled through this field, not through the
    // returned intent.
    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    lastCameraUri = null;
    try {
      // If the temp file cannot be created, the failure is recorded and the camera is still
      // launched without EXTRA_OUTPUT. lastCameraUri then stays null, not an earlier pick's.
      cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, generateCameraUri());
    } catch (IOException ex) {
      FirebaseCrashlytics.getInstance().recordException(ex);
    }
    // When no activity can handle the capture intent, nothing is launched and the user gets no
    // message.
    if (cameraIntent.resolveActivity(getActivity().getPackageManager()) != null) {
      startActivityForResult(cameraIntent, ActivityRequestCode.EDIT_PROFILE_SELECT_PICTURE_FROM_CAMERA.getValue());
    }
  }

  /**
   * Asks for openable, local-only images through a chooser; multiple selection is enabled, but
   * onActivityResult reads a single URI.
   */
  private void pickImageFromGallery() {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);
    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.setType("image/*");
    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)),
        ActivityRequestCode.EDIT_PROFILE_SELECT_PICTURE_FROM_GALLERY.getValue());
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request codes are compared with the values used at launch, so each result goes back to the
    // picker that produced it.
    if (ActivityRequestCode.EDIT_PROFILE_SELECT_PICTURE_FROM_GALLERY.getValue() == requestCode) {
      if (resultCode == Activity.RESULT_OK) {
        // The gallery result reuses lastCameraUri so that loadImage can treat camera and gallery
        // picks the same way. Only the first returned URI is read, even though multiple selection
        // is allowed; a multiple selection returns its URIs as clip data only.
        lastCameraUri = data.getData() == null && data.getClipData() != null ? data.getClipData().getItemAt(0).getUri() : data.getData();
        loadImage();
      }
    } else if (ActivityRequestCode.EDIT_PROFILE_SELECT_PICTURE_FROM_CAMERA.getValue() == requestCode) {
      if (resultCode == Activity.RESULT_OK) {
        loadImage();
      }
    }
  }

  /**
   * Copies lastCameraUri into the slot chosen by lastSelectedImage, stores it under that slot's
   * URI_P key and shows it circle-cropped; all four branches follow the same order.
   */
  private void loadImage() {
    if (lastSelectedImage == 1) {
      // The image view is made visible and the add label hidden before the null check, so a null
      // URI still switches the slot's views while leaving its field null.
      firstImage.setVisibility(View.VISIBLE);
      addFirstText.setVisibility(View.GONE);
      firstUri = lastCameraUri;
      if (firstUri == null) {
        return;
      }
      // The URI is saved as a string under URI_P_1 so other code can read the pick back from
      // preferences.
      AppPreference.getInstance(getContext()).save(PreferenceType.URI_P_1, firstUri.toString());
      Glide.with(this.getContext())
          .load(lastCameraUri)
          .apply(RequestOptions.circleCropTransform())
          .into(firstImage);
    } else if (lastSelectedImage == 2) {
      secondImage.setVisibility(View.VISIBLE);
      addSecondText.setVisibility(View.GONE);
      secondUri = lastCameraUri;
      if (secondUri == null) {
        return;
      }
      AppPreference.getInstance(getContext()).save(PreferenceType.URI_P_2, secondUri.toString());
      Glide.with(this.getContext())
          .load(lastCameraUri)
          .apply(RequestOptions.circleCropTransform())
          .into(secondImage);
    } else if (lastSelectedImage == 3) {
      thirdImage.setVisibility(View.VISIBLE);
      addThirdText.setVisibility(View.GONE);
      thirdUri = lastCameraUri;
      if (thirdUri == null) {
        return;
      }
      AppPreference.getInstance(getContext()).save(PreferenceType.URI_P_3, thirdUri.toString());
      Glide.with(this.getContext())
          .load(lastCameraUri)
          .apply(RequestOptions.circleCropTransform())
          .into(thirdImage);
    } else if (lastSelectedImage == 4) {
      fourthImage.setVisibility(View.VISIBLE);
      addFourthText.setVisibility(View.GONE);
      fourthUri = lastCameraUri;
      if (fourthUri == null) {
        return;
      }
      AppPreference.getInstance(getContext()).save(PreferenceType.URI_P_4, fourthUri.toString());
      Glide.with(this.getContext())
          .load(lastCameraUri)
          .apply(RequestOptions.circleCropTransform())
          .into(fourthImage);
    }
  }

  /**
   * Creates a temp file through ImageUtil and wraps it in a content URI; getUriForFile throws
   * IllegalArgumentException unless a FileProvider with this authority covers the file's folder.
   */
  private Uri generateCameraUri() throws IOException {
    lastCameraUri =
        FileProvider.getUriForFile(getActivity(), "com.melvarix.fallame.fallameandroid.provider", ImageUtil.createTempFile(
            this.getContext()));
    return lastCameraUri;
  }

  /**
   * Asks for all three permissions in one request; passing the host activity means the grant
   * result goes to the activity's callback rather than this fragment's.
   */
  private void requestPermission() {
    ActivityCompat.requestPermissions(getActivity(), new String[] {
        Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    }, 981);
  }

  /**
   * The settings request must finish before the check runs, so the button has no effect until its
   * success callback fires.
   */
  private void setSendFortuneOperations() {
    sendFortuneButton.setOnClickListener(v -> {
      RequestGenerator requestGenerator =
          RequestGenerator.builder().context(this.getContext()).build();
      addToRequestQueue(
          requestGenerator.getSettings(response -> {
            // Profile completeness for the coffee type is decided by UserManager from data the
            // fields above have saved.
            boolean profileSendable =
                UserManager.getInstance(this.getContext()).isProfileSendable(FortuneType.COFFEE);
            boolean sendable;
            // For example, with a complete profile and only the first two slots filled, sendable
            // is false unless drink-for-me succeeded; the fourth slot is never required.
            if (drinkForMeSelected) {
              sendable = profileSendable;
            } else {
              sendable = profileSendable && firstUri != null && secondUri != null && thirdUri != null;
            }
            if (sendable) {
              eventListener.onReadyForOfferSelection(FortuneType.COFFEE);
            } else {
              // Any failed condition, profile or photos, shows the same missing-data dialog with
              // no hint about which one failed.
              new AlertDialog.Builder(this.getContext(), R.style.FallameAlertDialog).setTitle(getString(R.string.missing_data))
                  .setMessage(
                      getString(R.string.missing_message))
                  .setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss())
                  .create()
                  .show();
            }
          })
      );
    });
  }

  /**
   * Each selection field hands setGenericView a preference key, a display array, a matching code
   * array, a title string and the text view to update.
   */
  private void setJobOperations() {
    setGenericView(PreferenceType.PROFILE_JOB, R.array.job_topic_list, R.array.job_topic_list_code, R.string.select_job,
        jobText);
  }

  private void setMaritalStatusOperations() {
    setGenericView(PreferenceType.PROFILE_MARITAL_STATUS, R.array.relation_topic_list, R.array.relation_topic_list_code,
        R.string.select_marital_status, maritalStatusText);
  }

  private void setFortuneTopicOperations() {
    setGenericView(PreferenceType.PROFILE_FORTUNE_TOPIC, R.array.fortune_topic_list, R.array.fortune_topic_list_code,
        R.string.select_topic, fortuneTopicText);
  }

  private void setGenderOperations() {
    setGenericView(PreferenceType.PROFILE_GENDER, R.array.gender_list, R.array.gender_list_code, R.string.choose_gender,
        genderText);
  }

  private void setNameOperations() {
    // The stored name, or an empty string when none is saved, is set before the watcher is
    // attached, so prefilling does not trigger a save.
    nameInput.setText(AppPreference.getInstance(this.getContext()).getStr(PreferenceType.PROFILE_NAME, ""));
    nameInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Saves on every keystroke, so the stored name always matches the field, even if the user
        // leaves without sending.
        AppPreference.getInstance(SendFortuneFragment.this.getContext())
            .save(PreferenceType.PROFILE_NAME, s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  private void setSurnameOperations() {
    // Filled before the watcher is added, for the same reason as the name field.
    surnameInput.setText(AppPreference.getInstance(this.getContext()).getStr(PreferenceType.PROFILE_SURNAME, ""));
    surnameInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        AppPreference.getInstance(SendFortuneFragment.this.getContext())
            .save(PreferenceType.PROFILE_SURNAME, s.toString());
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  private void setAgeOperations() {

    // Only a birth date already held by UserManager is shown; without one, the text keeps its
    // layout default until a date is picked.
    DateTime profileBirthDate = UserManager.getInstance(this.getContext()).memoryBirthDate();
    if (profileBirthDate != null) {
      // The dateformat resource receives day, month and year in that order as Joda field values.
      ageText.setText(String.format(getString(R.string.dateformat), profileBirthDate.dayOfMonth().get(),
          profileBirthDate.monthOfYear().get(), profileBirthDate.year().get()));
    }

    ageText.setOnClickListener(v -> {
      DateTime now = DateTime.now();
      DateTime memoryBirthDate = UserManager.getInstance(this.getContext()).memoryBirthDate();
      SupportedDatePickerDialog datePickerDialog;
      if (memoryBirthDate != null) {
        datePickerDialog = new SupportedDatePickerDialog(getActivity(), R.style.SpinnerDatePickerDialogTheme, (view, year, month, dayOfMonth) -> {
          // The picker's month is zero-based while Joda's is one-based, so picking March gives
          // month 2, stored as 3; the time is fixed at 01:01 in the default zone before millis are
          // saved.
          DateTime customDateTime = new DateTime(year, month + 1, dayOfMonth, 1, 1);
          ageText.setText(String.format(getString(R.string.dateformat), customDateTime.dayOfMonth().get(),
              customDateTime.monthOfYear().get(), customDateTime.year().get()));
          AppPreference.getInstance(this.getContext()).save(PreferenceType.PROFILE_BIRTH_DATE, customDateTime.getMillis());
        }, memoryBirthDate.getYear(), memoryBirthDate.getMonthOfYear() - 1, memoryBirthDate.getDayOfMonth());
      } else {
        // Without a stored birth date, start the picker 18 years back
        datePickerDialog = new SupportedDatePickerDialog(getActivity(), R.style.SpinnerDatePickerDialogTheme, (view, year, month, dayOfMonth) -> {
          // Same conversion and save as the branch above; only the dialog's starting date differs.
          DateTime customDateTime = new DateTime(year, month + 1, dayOfMonth, 1, 1);
          ageText.setText(String.format(getString(R.string.dateformat), customDateTime.dayOfMonth().get(),
              customDateTime.monthOfYear().get(), customDateTime.year().get()));
          AppPreference.getInstance(this.getContext()).save(PreferenceType.PROFILE_BIRTH_DATE, customDateTime.getMillis());
        }, now.getYear() - 18, now.getMonthOfYear() - 1, now.getDayOfMonth());
      }
      datePickerDialog.show();
    });
  }

  /**
   * Returns true only when camera, write-storage and read-storage permissions are all granted;
   * both branches check the same three, and the older-version branch checks the camera through
   * PermissionChecker.
   */
  private boolean checkPermissionAvailable() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
          || ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
          || ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    } else {
      if (PermissionChecker.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
          || ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
          || ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }
  /**
   * Callback used when the send check passes, with the fortune type set to coffee.
   */
  public interface SendFortuneFragmentEventListener {
    void onReadyForOfferSelection(FortuneType fortuneType);
  }

}
