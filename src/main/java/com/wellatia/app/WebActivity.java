/*
 * Shows a saved game in a full-screen WebView with JavaScript and DOM storage on. The id extra set
 * by newInstance picks a JSON record in Pref. onCreate loads that record's last_url, and the
 * WebViewClient rewrites that one field after every finished page, leaving the record's other
 * fields as they were. Like GameActivity, it keeps the screen on and hides the system bars again.
 */
package com.wellatia.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Shows the game that MenuActivity saved under an id, at its last_url. Every finished page becomes
 * the new last_url, so the game reopens where it was left.
 */
public class WebActivity extends AppCompatActivity {
    private static final String ID = "ID";
    WebView web;
    private View decore;
    private Pref pref;
    private String id;

    public static Intent newInstance(Context context, String id) {
        return new Intent(context, WebActivity.class).putExtra(ID, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        web = new WebView(this);
        setContentView(web);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        decore = getWindow().getDecorView();
        decore.setOnSystemUiVisibilityChangeListener(visibility -> {
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) decore.setSystemUiVisibility(Pref.hideSysmBars());
        });

        pref = new Pref(this);
        id = getIntent().getStringExtra(ID);
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);
        // The client is set before loadUrl so that the first finished page is written back too.
        web.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // The record is read again on every finish instead of cached, so fields saved
                    // elsewhere survive. For example, a record holding id, url U and last_url
                    // U#level2 that finishes U#level3 keeps id and url and gets last_url U#level3.
                    JSONObject game = new JSONObject(pref.getString(id));
                    game.put("last_url", url);
                    pref.setString(id, game.toString());
                } catch (JSONException e) {
                    Timber.e(e);
                }
            }
        });
        try {
            // If the record or its last_url field is missing, getString throws, the error is
            // logged and the WebView loads nothing.
            web.loadUrl(new JSONObject(pref.getString(id)).getString("last_url"));
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) decore.setSystemUiVisibility(Pref.hideSysmBars());
    }
}
