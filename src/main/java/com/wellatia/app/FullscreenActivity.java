/*
 * Plays a tap-driven sequence of full-screen clips and still images, with looping background sound
 * and hidden system bars, then hands over to MainActivity. The int field video holds the step:
 * startVideo loops the idle clip for steps 1, 3 and 5, or turns 7 into 8 and 9 into 10 by showing
 * a still image. Each spin tap moves 1, 3, 5, 8 or 10 to the next odd step and plays a one-shot
 * clip. Every clip end calls startVideo again, so a tapped clip is followed by the idle clip or
 * image of its new step, and step 11 leaves for MainActivity.
 */
package com.wellatia.app;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class FullscreenActivity extends AppCompatActivity {
    RelativeLayout spin;
    VideoView videoView;
    private View decore;
    Pref pref;
    ImageView image;
    MediaPlayer mediaPlayer;

    /**
     * Sequence step: 0 before the first clip, odd while a clip plays, and 8 or 10 while a still
     * image waits for a tap.
     */
    int video=0;
    boolean videoShow=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        // Keeps the display awake while the sequence waits for taps.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        decore=getWindow().getDecorView();
        decore.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The system bars came back, so hide them again.
                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) decore.setSystemUiVisibility(Pref.hideSysmBars());
            }
        });

        pref=new Pref(this);
        spin = findViewById(R.id.spin);
        image=findViewById(R.id.image);
        image.setVisibility(View.GONE);
        videoView = findViewById(R.id.video);
        // Every clip end re-enters startVideo, which either replays the idle clip of the current
        // step or moves on to the next image or screen.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                startVideo();
            }
        });

        // Each tap advances the scripted spin sequence
        spin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps act only in steps 1, 3, 5, 8 and 10; in any other step, such as 0, 7 or 9,
                // a tap does nothing.
                if(video==1){
                    video=3;
                    Uri uri = Uri.parse("android.resource://"+ getPackageName() +"/raw/2131755064");
                    videoView.setVideoURI(uri);
                    videoView.start();
                    pref.sendTag("spin1");
                } else if(video==3){
                    video=5;
                    Uri uri = Uri.parse("android.resource://"+ getPackageName() +"/2131755066");
                    videoView.setVideoURI(uri);
                    videoView.start();
                } else if(video==5){
                    video=7;
                    Uri uri = Uri.parse("android.resource://"+ getPackageName() +"/2131755068");
                    videoView.setVideoURI(uri);
                    videoView.start();
                    pref.sendTag("spin2");
                } else if(video==8){
                    video=9;
                    Uri uri = Uri.parse("android.resource://"+ getPackageName() +"/2131755070");
                    videoView.setVideoURI(uri);
                    // The still image shown in step 8 is hidden before the next clip plays.
                    image.setVisibility(View.GONE);
                    videoView.start();
                    pref.sendTag("spin3");
                } else if(video==10){
                    video=11;
                    Uri uri = Uri.parse("android.resource://"+ getPackageName() +"/2131755062");
                    videoView.setVideoURI(uri);
                    image.setVisibility(View.GONE);
                    videoView.start();
                    pref.sendTag("spin4");
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the sequence at the current step each time the screen comes to the front.
        startVideo();
        // A fresh player is created on each resume because onPause releases the old one.
        mediaPlayer= MediaPlayer.create(FullscreenActivity.this, Uri.parse("android.resource://"+ getPackageName() +"/2131755059"));
        mediaPlayer.start();
        // Restarting from the completion callback loops the background sound until onPause
        // releases it.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.start();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume: the player is stopped and released here and a new one is made
        // there.
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    void startVideo(){
        if(video==1){
            Uri uri = Uri.parse("android.resource://"+ getPackageName() +"/2131755063");
            videoView.setVideoURI(uri);
            videoView.start();
        } else if(video==3){
            Uri uri = Uri.parse("android.resource://"+ getPackageName() +"/2131755065");
            videoView.setVideoURI(uri);
            videoView.start();
        } else if(video==5){
            Uri uri = Uri.parse("android.resource://"+ getPackageName() +"/2131755067");
            videoView.setVideoURI(uri);
            videoView.start();
        } else if(video==7){
            // Step 7 is seen here once its tapped clip ends; showing the image and moving to 8
            // makes the next tap play the following clip.
            video=8;
            Uri uri = Uri.parse("android.resource://"+ getPackageName() +"/2131755069");
            image.setImageURI(uri);
            image.setVisibility(View.VISIBLE);
        } else if(video==9){
            video=10;
            Uri uri = Uri.parse("android.resource://"+ getPackageName() +"/2131755061");
            image.setImageURI(uri);
            image.setVisibility(View.VISIBLE);
        } else if(video==11){
                // Last step: opens MainActivity and finishes, so back does not return to this
                // screen.
                startActivity(new Intent(FullscreenActivity.this, MainActivity.class));
                finish();
        } else {
            // Every other step lands here, 0 on the first call and also 8 or 10 if startVideo runs
            // then, as on resume; it plays the opening clip and sets step 1.
            Uri uri = Uri.parse("android.resource://"+ getPackageName() +"/2131755060");
            videoView.setVideoURI(uri);
            video=1;
            videoView.start();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the hide flags whenever the window regains focus.
        if(hasFocus) decore.setSystemUiVisibility(Pref.hideSysmBars());
    }
}
