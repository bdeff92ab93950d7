/*
 * Covers the guest-facing screens: WebActivity resuming a saved game at its last_url and saving
 * the next finished page, GuestActivity2's play and close buttons, and GameActivity's win rule.
 * Because the symbols are random, the spin test checks the shown text against the symbols actually
 * shown rather than against fixed outcomes.
 */
package com.wellatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class GuestTest extends AppTest {
    @Test
    public void gameScreenReopensWhereItWasLeft() throws Exception {
        Pref pref = new Pref(RuntimeEnvironment.getApplication());
        pref.setString("1", "{\"id\":\"1\",\"url\":\"https://backend.example/server/games/1.html\","
                + "\"last_url\":\"https://backend.example/server/games/1.html#level2\"}");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                WebActivity.newInstance(RuntimeEnvironment.getApplication(), "1")).setup().get();
        // The first page loaded is the saved last_url, not url.
        assertEquals("https://backend.example/server/games/1.html#level2", shadowOf(activity.web).getLastLoadedUrl());

        // Calling the captured client directly stands for a finished page, because Robolectric's
        // WebView loads nothing.
        shadowOf(activity.web).getWebViewClient().onPageFinished(activity.web, "https://backend.example/server/games/1.html#level3");
        JSONObject saved = new JSONObject(pref.getString("1"));
        assertEquals("https://backend.example/server/games/1.html#level3", saved.getString("last_url"));
        // url is unchanged after the rewrite, which shows that only last_url is replaced.
        assertEquals("https://backend.example/server/games/1.html", saved.getString("url"));
    }

    @Test
    public void guestScreenPlaysOrCloses() {
        GuestActivity2 activity = Robolectric.buildActivity(GuestActivity2.class).setup().get();
        activity.play.performClick();
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // checked only once.
        assertEquals(GameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.close_button.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void threeAlikeWin() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        TextView first = activity.findViewById(R.id.symbol1), second = activity.findViewById(R.id.symbol2),
                third = activity.findViewById(R.id.symbol3), result = activity.findViewById(R.id.result);
        boolean won = false, lost = false;
        // A win comes 1 time in 25, so the chance that 500 spins show no win is (24/25)^500, about
        // 1.4 in a billion. The loop stops early once it has seen both a win and a loss.
        for (int spin = 0; spin < 500 && !(won && lost); spin++) {
            activity.findViewById(R.id.spin).performClick();
            boolean alike = first.getText().toString().equals(second.getText().toString())
                    && second.getText().toString().equals(third.getText().toString());
            assertEquals(alike ? "Выигрыш!" : "", result.getText().toString());
            won |= alike;
            lost |= !alike;
        }
        assertTrue(won && lost);
    }
}
