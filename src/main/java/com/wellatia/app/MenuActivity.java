/*
 * Shows the game menu: after a guest check, it fetches a JSON list of games, keeps each game's
 * saved record in Pref in step with it and shows the games in a two-column grid through
 * MenuAdapter. loadData checks connectivity on a worker thread and then runs GetData, whose
 * onPostExecute builds the list on the main thread. On failure the no-internet panel appears and
 * its refresh button retries. The screen also registers the user with Intercom for support chat
 * and loops background music between onResume and onPause.
 */
package com.wellatia.app;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Rebuilt on each successful load and handed to a new adapter.
     */
    List<MenuItem> list;
    MenuAdapter menuAdapter;
    Pref pref;
    Button support;
    private View decore;
    MediaPlayer mediaPlayer;
    LinearLayout no_internet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        pref=new Pref(MenuActivity.this);
        // A guest goes to the guest screen; the menu is neither loaded nor registered with Intercom.
        if(pref.getInt(MainActivity.CODE)==-2) {
            startActivity(new Intent(MenuActivity.this,GuestActivity2.class));
            finish();
            return;
        }

        no_internet=findViewById(R.id.layout_no_internet);
        no_internet.setVisibility(View.GONE);
        Button refresh=findViewById(R.id.refresh);
        // Refresh retries only when Pref reports the device online; otherwise the panel stays
        // visible.
        refresh.setOnClickListener((v)->{
            if(Pref.isDeviceOnline(MenuActivity.this)) {
                loadData();
                no_internet.setVisibility(View.GONE);
            }
        });

        pref.sendTag("OpenMenu");

        decore=getWindow().getDecorView();
        decore.setOnSystemUiVisibilityChangeListener((visibility -> {
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) decore.setSystemUiVisibility(Pref.hideSysmBars());
        }));

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        loadData();

        // Registers the user with Intercom under the stored ID and sends name, phone and the
        // device, AppsFlyer and OneSignal ids as attributes, all read from Pref as stored.
        Registration registration = Registration.create().withUserId(pref.getString("ID"));
        Intercom.client().registerIdentifiedUser(registration);
        UserAttributes.Builder builder=new UserAttributes.Builder()
                .withName(pref.getString(MainActivity.NAME))
                .withPhone(pref.getString(MainActivity.PHONE))
                .withCustomAttribute("Device_id",pref.getString("DEVICEID"))
                .withCustomAttribute("Appsflyer_Id",pref.getString("APPSFLAYER"))
                .withCustomAttribute("Player_id",pref.getString("ONESIGNAL"));
        Intercom.client().updateUser(builder.build());

        support=findViewById(R.id.support);
        support.setOnClickListener(view -> {
            pref.sendTag("Support");
            Intercom.client().displayMessenger();
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) decore.setSystemUiVisibility(Pref.hideSysmBars());
    }

    void loadData() {
        // The availability check runs off the main thread; the toast and panel change are posted
        // back to the UI thread.
        new Thread(() -> {
            if (Pref.isInternetAvailable()) {
                new GetData().execute();
            } else {
                runOnUiThread(() -> {
                    Toast.makeText(MenuActivity.this,"Нет связи с интернетом, подключите и попробуйте снова", Toast.LENGTH_LONG).show();
                    no_internet.setVisibility(View.VISIBLE);
                });
            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets Intercom handle a push message that opened this screen, if any.
        Intercom.client().handlePushMessage();
        // Recreated on each resume because onPause releases the previous player.
        mediaPlayer= MediaPlayer.create(MenuActivity.this, Uri.parse("android.resource://"+ getPackageName() +"/2131755055"));
        mediaPlayer.start();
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
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    @Override
    public void onBackPressed() {
    }

    /**
     * Fetches the game list as a JSON array. Returns null on a network error, which shows the
     * no-internet banner.
     */
    class GetData extends AsyncTask<Void, Void, String> {
        OkHttpClient client = new OkHttpClient();

        @Override
        protected String doInBackground(Void... voids) {
            Request request = new Request.Builder()
                    .url("https://backend.example/server/game.php")
                    .build();
            try (Response response = client.newCall(request).execute()) {
                // The whole body is returned as text; OkHttp does not throw on an error status, so
                // its body is returned too.
                return response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Null means the request failed; an empty body shows nothing and leaves the grid as it
            // was.
            if (s == null) no_internet.setVisibility(View.VISIBLE);
            if (s != null && !s.isEmpty()) {
                try {
                    JSONArray jsonArray = new JSONArray(s);
                    list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String key = jsonObject.getString("id");
                        String savedLink = pref.getString(key);
                        // No saved record for this id yet, so the server object becomes the
                        // record.
                        if (savedLink == null || savedLink.isEmpty()) {
                            jsonObject.put("last_url", jsonObject.getString("url")); // Сохраняем только при первом запуске
                            pref.setString(key, jsonObject.toString()); // Сохраняем весь объект
                        } else {
                            // A record exists: only a changed url overwrites it, resetting both
                            // url and last_url. For example, saved url A with last_url B stays as
                            // is while the server sends A, but becomes url C and last_url C once
                            // it sends C.
                            JSONObject savedObject = new JSONObject(savedLink);
                            if (!jsonObject.getString("url").equals(savedObject.getString("url"))) {
                                savedObject.put("url", jsonObject.getString("url"));
                                savedObject.put("last_url", jsonObject.getString("url"));
                                pref.setString(key, savedObject.toString()); // Сохраняем весь объект
                            }
                        }
                        // Grid items always carry the server's url, not the saved last_url.
                        MenuItem menuItem = new MenuItem(jsonObject.getString("id"), jsonObject.getString("img"), jsonObject.getString("url"));
                        list.add(menuItem);
                    }
                    // A new adapter replaces the old one on each load.
                    menuAdapter = new MenuAdapter(list, pref);
                    recyclerView.setAdapter(menuAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
