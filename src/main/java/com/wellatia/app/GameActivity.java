/*
 * Runs a three-reel spin game: each tap of the spin button plays a click sound, fills the three
 * symbol views with symbols chosen separately, and shows the win text only when all three match.
 * onCreate must bind the views before any spin, because spin reads symbols and result. While the
 * screen is shown it stays on, and the system bars are hidden again whenever they reappear or the
 * window regains focus.
 */
package com.wellatia.app;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Random;

/**
 * The guest's game: a spin shows three random symbols, and three alike win.
 */
public class GameActivity extends AppCompatActivity {
    private static final String[] SYMBOLS = {"7", "♥", "♦", "♣", "♠"};
    private final Random random = new Random();
    private TextView[] symbols;
    private TextView result;
    private View decore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        decore = getWindow().getDecorView();
        // This listener hides the bars again after a swipe brings them back; onWindowFocusChanged
        // does the same when focus returns.
        decore.setOnSystemUiVisibilityChangeListener(visibility -> {
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) decore.setSystemUiVisibility(Pref.hideSysmBars());
        });

        symbols = new TextView[]{findViewById(R.id.symbol1), findViewById(R.id.symbol2), findViewById(R.id.symbol3)};
        result = findViewById(R.id.result);
        Button spin = findViewById(R.id.spin);
        spin.setOnClickListener(v -> spin());
    }

    private void spin() {
        MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.click);
        if (mediaPlayer != null) mediaPlayer.start();
        String[] picked = new String[symbols.length];
        for (int i = 0; i < symbols.length; i++) {
            // Each reel draws from the five symbols on its own, so one spin wins with a chance of
            // 5 in 125, or 1 in 25.
            picked[i] = SYMBOLS[random.nextInt(SYMBOLS.length)];
            symbols[i].setText(picked[i]);
        }
        boolean win = picked[0].equals(picked[1]) && picked[1].equals(picked[2]);
        // The empty string clears the win text left by an earlier spin.
        result.setText(win ? "Выигрыш!" : "");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) decore.setSystemUiVisibility(Pref.hideSysmBars());
    }
}
