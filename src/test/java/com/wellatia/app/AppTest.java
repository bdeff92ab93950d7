/*
 * Base class for the Robolectric tests. Before each test it gives every media source a 1000 ms
 * duration with no preparation delay, so players can be created and started, registers Picasso's
 * content provider, empties the recorded OneSignal tags and starts the HTTPS backend, which is
 * stopped after the test. await connects the app's background threads to the test's paused main
 * looper.
 */
package com.wellatia.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.onesignal.OneSignal;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The host's part for every test: media that plays, Picasso's provider, the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    final Backend backend = new Backend();

    @Before
    public void setUpHost() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Cleared so that each test sees only the tags it caused.
        OneSignal.getTags().clear();
        backend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the background work that the app started has shown its result. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 400 times, 25 ms apart, for about 10 seconds in all, and idles the main
        // looper each time so posted results run. The final assert fails the test if done never
        // became true.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
