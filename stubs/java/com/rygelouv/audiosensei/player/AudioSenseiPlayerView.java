// Stand-in for the AudioSensei library (not served); a plain player view built in code: one
// play/pause button over android.media.MediaPlayer, streaming the given audio url.
package com.rygelouv.audiosensei.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * Plays the audio target when its button is pressed; the same button pauses and resumes.
 */
public class AudioSenseiPlayerView extends FrameLayout {

    private final Button playButton;
    private String audioTarget;
    private MediaPlayer player;
    private boolean prepared = false;

    public AudioSenseiPlayerView(Context context) {
        this(context, null);
    }

    public AudioSenseiPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playButton = new Button(context);
        playButton.setText("Play");
        playButton.setOnClickListener(v -> togglePlay());
        addView(playButton);
    }

    public void setAudioTarget(String url) {
        stop();
        audioTarget = url;
    }

    /**
     * Stops playback and releases the player; the next press plays from the start.
     */
    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playButton.setText("Play");
        AudioSenseiListObserver.getInstance().onStopped(this);
    }

    private void togglePlay() {
        if (player == null) {
            if (audioTarget == null) {
                return;
            }
            player = new MediaPlayer();
            try {
                player.setDataSource(audioTarget);
            } catch (IOException e) {
                stop();
                playButton.setText("Error");
                return;
            }
            player.setOnPreparedListener(mp -> {
                prepared = true;
                mp.start();
            });
            player.setOnCompletionListener(mp -> stop());
            player.setOnErrorListener((mp, what, extra) -> {
                stop();
                playButton.setText("Error");
                return true;
            });
            player.prepareAsync();
            playButton.setText("Pause");
            AudioSenseiListObserver.getInstance().onStarted(this);
        } else if (!prepared) {
            return;
        } else if (player.isPlaying()) {
            player.pause();
            playButton.setText("Play");
        } else {
            player.start();
            playButton.setText("Pause");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
