/*
 * Takes photos with a CameraKit camera view, saves each one to the device gallery, and records the
 * resulting URI on a shared TroubleRequest. The button plays a click and asks for a capture; the
 * camera passes the shot to onImage, which saves it and branches on selection. selection starts at
 * 0 and is set back to 0 on pause and stop. The camera is started in onStart and onResume and
 * stopped in onPause and onStop. The listener is told through onImagesReady after each shot that
 * was saved.
 */
package com.melvarix.fallame.fallameandroid.fragment.troublefixer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.TextView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;
import com.melvarix.fallame.fallameandroid.fragment.FallameBaseFragment;
import com.melvarix.fallame.fallameandroid.model.TroubleRequest;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;
import com.wonderkiln.camerakit.CameraKitError;
import com.wonderkiln.camerakit.CameraKitEvent;
import com.wonderkiln.camerakit.CameraKitEventListener;
import com.wonderkiln.camerakit.CameraKitImage;
import com.wonderkiln.camerakit.CameraKitVideo;
import com.wonderkiln.camerakit.CameraView;

import java.util.Random;

import lombok.NonNull;

public class TFPalmPhotoFragment extends FallameBaseFragment {

    /**
     * Shared with the other steps through newInstance; this fragment writes only its palm or
     * selfie URI.
     */
    private TroubleRequest troubleRequest;

    private CameraView palmCamera;
    private Button btnTakePhoto;
    private EventListener eventListener;
    private MediaPlayer clickPlayer;
    private TextView textPhotoType;

    /**
     * Decides which URI a shot fills: 0 for the palm and 1 for the selfie. With any other value
     * onImage does nothing with the shot.
     */
    private int selection = 0;

    public void setTroubleRequest(TroubleRequest troubleRequest) {
        this.troubleRequest = troubleRequest;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public static TFPalmPhotoFragment newInstance(@NonNull TroubleRequest troubleRequest, @NonNull EventListener eventListener) {
        TFPalmPhotoFragment fragment = new TFPalmPhotoFragment();
        fragment.setEventListener(eventListener);
        fragment.setTroubleRequest(troubleRequest);
        return fragment;
    }

    @Override
    public void constructViews() {

        palmCamera = content.findViewById(R.id.palmCamera);
        btnTakePhoto = content.findViewById(R.id.btnTakePhoto);
        clickPlayer = MediaPlayer.create(getContext(), R.raw.click);

        textPhotoType = content.findViewById(R.id.textPhotoType);

        // Of the four callbacks, only onImage does any work.
        palmCamera.addCameraKitListener(new CameraKitEventListener() {
            @Override
            public void onEvent(CameraKitEvent cameraKitEvent) {

            }

            @Override
            public void onError(CameraKitError cameraKitError) {

            }

            @Override
            public void onImage(CameraKitImage cameraKitImage) {
                // The palm path also saves the URI text in preferences, so the image can be found
                // again later; the selfie path only keeps it on the request. A shot the gallery
                // could not store keeps the user on this step.
                Uri image = saveImage(cameraKitImage);
                if (image == null) {
                    GenericUtil.showToasty(getContext(), ToastyType.ERROR, "Fotoğraf kaydedilemedi, lütfen tekrar deneyin.").show();
                } else if(selection == 0){
                    troubleRequest.setPalmUri(image);
                    // The URI is stored as its string form.
                    AppPreference.getInstance(getContext()).save(PreferenceType.TROUBLE_PALM_URI, troubleRequest.getPalmUri().toString());
                    GenericUtil.showToasty(getContext(), ToastyType.SUCCESS, "Tebrikler!").show();
                    eventListener.onImagesReady();
                }else if(selection == 1){
                    troubleRequest.setSelfieUri(image);
                    GenericUtil.showToasty(getContext(), ToastyType.SUCCESS, "Tebrikler!").show();
                    // After a selfie, the label switches to the palm prompt, the camera flips to
                    // the other side, and selection returns to 0, so the next shot takes the palm
                    // branch.
                    textPhotoType.setText("Sol elinizin avuç içini çekin");
                    palmCamera.toggleFacing();
                    selection = 0;
                    eventListener.onImagesReady();
                }
            }

            @Override
            public void onVideo(CameraKitVideo cameraKitVideo) {

            }
        });

        // The click sound starts before the capture; the image arrives later in onImage.
        btnTakePhoto.setOnClickListener(view -> {
            clickPlayer.start();
            palmCamera.captureImage();
        });
    }

    /**
     * Names the image with a random number from 0 to 99999, so two images can get the same name.
     * Gives null when the gallery could not store the image.
     */
    private Uri saveImage(CameraKitImage image) {
        String saved = MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), image.getBitmap(), "fallame_mental_" +new Random().nextInt(100000), "Fallame-1");
        return saved == null ? null : Uri.parse(saved);
    }

    @Override
    public void onStart() {
        super.onStart();
        // start is called in both onStart and onResume, and onPause and onStop each call stop.
        palmCamera.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        palmCamera.start();
    }

    @Override
    public void onPause() {
        palmCamera.stop();
        // A step left half done always starts again from the palm shot.
        selection = 0;
        super.onPause();
    }

    @Override
    public void onStop() {
        palmCamera.stop();
        selection = 0;
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // constructViews creates the player again when the view is rebuilt.
        clickPlayer.release();
        super.onDestroyView();
    }

    public interface EventListener{
        void onImagesReady();
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_t_f_palm_photo;
    }
}
