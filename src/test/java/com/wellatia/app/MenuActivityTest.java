/*
 * Tests MenuActivity, which fetches the game list from the backend's game.php off the main thread,
 * shows it in a two-column grid and records each game in Pref under its id. The tests treat
 * menuAdapter being set as the sign that the list has arrived. They cover how saved records are
 * merged, the offline banner and refresh, the redirect of a guest, the Intercom support setup and
 * the delayed opening of a game.
 */
package com.wellatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.onesignal.OneSignal;

import io.intercom.android.sdk.Intercom;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MenuActivityTest extends AppTest {
    private static final String GAME = "https://backend.example/server/games/";
    /**
     * Uses the application context, so it shares the preferences file that the activity under test
     * reads.
     */
    final Pref pref = new Pref(RuntimeEnvironment.getApplication());

    private MenuActivity openMenu() throws InterruptedException {
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        await(() -> activity.menuAdapter != null);
        return activity;
    }

    @Test
    public void menuShowsTheBackendsGamesAndSavesEachOnce() throws Exception {
        // Game 2 is seeded with an outdated url and an extra score field, and game 3 with the
        // current url and a later last_url, to show how existing records are merged.
        pref.setString("2", "{\"id\":\"2\",\"url\":\"old\",\"last_url\":\"old/level2\",\"score\":5}");
        pref.setString("3", "{\"id\":\"3\",\"url\":\"" + GAME + "3.html\",\"last_url\":\"" + GAME + "3.html#level4\"}");
        ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class).setup();
        MenuActivity activity = menu.get();
        await(() -> activity.menuAdapter != null);

        assertEquals(3, activity.menuAdapter.getItemCount());
        assertEquals(2, ((GridLayoutManager) activity.recyclerView.getLayoutManager()).getSpanCount());
        // The first item carries id 1, the shared game image and its own page.
        assertEquals(new MenuItem("1", "https://backend.example/server/game.png", GAME + "1.html"), activity.menuAdapter.getItem(0));
        JSONObject first = new JSONObject(pref.getString("1"));
        // A game that was not yet saved is stored with last_url equal to its url.
        assertEquals(GAME + "1.html", first.getString("last_url"));
        JSONObject moved = new JSONObject(pref.getString("2"));
        assertEquals(GAME + "2.html", moved.getString("url"));
        // When the saved url differs from the list's, both url and last_url are reset to the new
        // one, while other fields such as score stay.
        assertEquals(GAME + "2.html", moved.getString("last_url"));
        assertEquals(5, moved.getInt("score"));
        // A game whose url has not changed keeps its last_url, so progress survives a reload of
        // the menu.
        assertEquals(GAME + "3.html#level4", new JSONObject(pref.getString("3")).getString("last_url"));

        activity.onBackPressed();
        // Back is ignored here; the menu does not finish.
        assertFalse(activity.isFinishing());

        MediaPlayer music = activity.mediaPlayer;
        menu.pause();
        // Pausing releases the old player, leaving it in END, and resume starts a new one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
        menu.resume();
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void withoutTheBackendTheBannerShowsUntilRefreshLoads() throws Exception {
        // With the backend stopped before setup the load fails, which shows the banner and the
        // offline toast.
        backend.stop();
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        await(() -> activity.no_internet.getVisibility() == View.VISIBLE);
        assertEquals("Нет связи с интернетом, подключите и попробуйте снова", ShadowToast.getTextOfLatestToast());

        backend.start();
        activity.findViewById(R.id.refresh).performClick();
        // The banner hides as soon as refresh is tapped, before the reload finishes.
        assertEquals(View.GONE, activity.no_internet.getVisibility());
        await(() -> activity.menuAdapter != null);
    }

    @Test
    public void aGuestIsSentToTheGuestScreen() {
        // -2, the mark of a registration the server refused, makes the menu forward to the guest
        // screen and finish during setup.
        pref.setInt(MainActivity.CODE, -2);
        MenuActivity activity = Robolectric.buildActivity(MenuActivity.class).setup().get();
        assertEquals(GuestActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void supportKnowsTheUserAndShowsTheMessenger() throws Exception {
        // The id saved under ID, the name and the phone are passed to Intercom as the user id and
        // attributes.
        pref.setString("ID", "42");
        pref.setString(MainActivity.NAME, "Анна");
        pref.setString(MainActivity.PHONE, "79123456789");
        MenuActivity activity = openMenu();
        assertEquals("42", Intercom.client().getRegistration().getUserId());
        assertEquals("Анна", Intercom.client().getUserAttributes().getAttributes().get("name"));
        assertEquals("79123456789", Intercom.client().getUserAttributes().getAttributes().get("phone"));

        activity.support.performClick();
        assertTrue(Intercom.client().isMessengerShown());
        assertTrue(OneSignal.getTags().containsKey("Support"));
    }

    @Test
    public void tappingAGameOpensItAfterTheClick() throws Exception {
        MenuActivity activity = openMenu();
        shadowOf(Looper.getMainLooper()).idle();
        MenuAdapter.MenuItemHolder holder = (MenuAdapter.MenuItemHolder) activity.recyclerView.findViewHolderForAdapterPosition(0);
        List<MediaPlayer> made = new ArrayList<>();
        // From here on every MediaPlayer created is recorded, to show that binding position 1
        // makes none.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        activity.menuAdapter.bindViewHolder(holder, 1);
        assertEquals(0, made.size());
        holder.itemView.findViewById(R.id.button).performClick();
        assertTrue(OneSignal.getTags().containsKey("OpenW2"));
        // The game opens after a delay: nothing has started right after the click, and 2 seconds
        // of looper time later WebActivity starts with the bound game's id, 2.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("2", game.getStringExtra("ID"));
    }
}
