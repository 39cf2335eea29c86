// Stand-in for the AudioSensei library (not served); see AudioSenseiPlayerView.
package com.rygelouv.audiosensei.player;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Stops every playing AudioSenseiPlayerView when a registered lifecycle stops, so audio of a
 * list does not go on after its screen is left.
 */
public class AudioSenseiListObserver {

    private static final AudioSenseiListObserver INSTANCE = new AudioSenseiListObserver();

    private final List<AudioSenseiPlayerView> playing = new ArrayList<>();

    private AudioSenseiListObserver() {
    }

    public static AudioSenseiListObserver getInstance() {
        return INSTANCE;
    }

    public void registerLifecycle(Lifecycle lifecycle) {
        lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_STOP) {
                for (AudioSenseiPlayerView player : new ArrayList<>(playing)) {
                    player.stop();
                }
            }
        });
    }

    void onStarted(AudioSenseiPlayerView player) {
        if (!playing.contains(player)) {
            playing.add(player);
        }
    }

    void onStopped(AudioSenseiPlayerView player) {
        playing.remove(player);
    }
}
