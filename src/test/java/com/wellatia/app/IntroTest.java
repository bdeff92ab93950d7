/*
 * Walks FullscreenActivity's intro through to the hand-off. Music plays, is released on pause and
 * started again on resume, and regaining focus hides the system bars. Taps on the spin button and
 * clip completions then move the video counter forward, until the last completion opens
 * MainActivity, finishes the intro and leaves one tag per tap.
 */
package com.wellatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Set;

public class IntroTest extends AppTest {
    @Test
    public void tapsPlayTheSequenceThenHandOffToRegistration() {
        ActivityController<FullscreenActivity> controller = Robolectric.buildActivity(FullscreenActivity.class).setup();
        FullscreenActivity activity = controller.get();
        assertTrue(activity.mediaPlayer.isPlaying());
        MediaPlayer music = activity.mediaPlayer;
        controller.pause();
        // END means the old player was released on pause; resume makes a new one, so isPlaying is
        // read from the field again.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        controller.resume();
        assertTrue(activity.mediaPlayer.isPlaying());
        activity.onWindowFocusChanged(true);
        assertEquals(Pref.hideSysmBars(), activity.getWindow().getDecorView().getSystemUiVisibility());

        // The completion listener is captured once and called directly, so that a clip ends
        // whenever the test chooses.
        MediaPlayer.OnCompletionListener clipEnds = shadowOf(activity.videoView).getOnCompletionListener();
        // The expected counter values trace the sequence: 1 at the start, 3 after one tap and an
        // ending, 8 after two more taps and an ending, and 10 after one more of each.
        assertEquals(1, activity.video);
        activity.spin.performClick();
        clipEnds.onCompletion(null);
        assertEquals(3, activity.video);
        assertTrue(shadowOf(activity.videoView).getVideoURIString().endsWith("/2131755065"));
        activity.spin.performClick();
        activity.spin.performClick();
        clipEnds.onCompletion(null);
        assertEquals(8, activity.video);
        // The image is visible before the tap of this round, and that tap hides it.
        assertEquals(View.VISIBLE, activity.image.getVisibility());
        activity.spin.performClick();
        assertEquals(View.GONE, activity.image.getVisibility());
        clipEnds.onCompletion(null);
        assertEquals(10, activity.video);
        activity.spin.performClick();
        clipEnds.onCompletion(null);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The four taps left exactly the tags spin1 to spin4; they are compared as a set, so order
        // is not checked.
        assertEquals(Set.of("spin1", "spin2", "spin3", "spin4"), OneSignal.getTags().keySet());
    }
}
