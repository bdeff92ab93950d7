/*
 * Guest screen that keeps the display on and hides the system bars: the play area opens
 * GameActivity on top and the close area finishes this screen.
 */
package com.wellatia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

public class GuestActivity2 extends AppCompatActivity {
    RelativeLayout close_button;
    RelativeLayout play;
    private View decore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest2);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        decore=getWindow().getDecorView();
        // Hides the bars again each time the system shows them.
        decore.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) decore.setSystemUiVisibility(Pref.hideSysmBars());
            }
        });

        close_button=findViewById(R.id.close_button);
        close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the previous activity in the back stack.
                finish();
            }
        });
        play=findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GameActivity is started without finishing, so leaving it comes back here.
                startActivity(new Intent(GuestActivity2.this,GameActivity.class));
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Regaining focus, for example after GameActivity closes, resets the hide flags.
        if(hasFocus) decore.setSystemUiVisibility(Pref.hideSysmBars());
    }

}
