/*
 * Drives MainActivity's registration flow against the local HTTPS backend. It covers the phone
 * field masked to the country, the request that has the backend call the phone and then shows the
 * code panel with a resend countdown, the check of the typed code against the one saved in Pref,
 * and the guest and policy side paths. Background requests are waited for either by polling
 * through await or by draining AsyncTask's serial executor. Pref's CODE carries the state between
 * steps: a four-digit code while waiting, -1 after a confirmed registration and -2 after the
 * server refused one.
 */
package com.wellatia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;
import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

public class MainActivityTest extends AppTest {
    MainActivity activity;
    Pref pref;
    EditText name;
    EditText phone;
    Button register;

    @Before
    public void openRegistration() {
        // Each test starts from a freshly set-up activity, and pref reads the same preferences
        // file the activity writes.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pref = new Pref(activity);
        name = activity.findViewById(R.id.name);
        phone = activity.findViewById(R.id.phone);
        register = activity.findViewById(R.id.register);
    }

    private void requestCode() throws InterruptedException {
        name.setText("Анна");
        // The digits are appended, not set, so the field keeps its country prefix: +7 followed by
        // ten digits.
        phone.getText().append("9123456789");
        register.performClick();
        // The request runs off the main thread, so the test waits until the code panel is visible.
        await(() -> activity.findViewById(R.id.codeLL).getVisibility() == View.VISIBLE);
    }

    private void typeCode(String code) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.code)).setText(code);
        // Typing the code alone, with no tap on confirm, is expected to start the next screen, so
        // the wait ends when any intent is recorded.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    @Test
    public void phoneFieldIsMaskedToTheSelectedCountry() {
        // At first the field holds only the selected country's prefix. Nine digits leave register
        // disabled; the tenth enables it, and the mask groups the digits.
        assertEquals("+7 ", phone.getText().toString());
        phone.getText().append("912345678");
        assertFalse(register.isEnabled());
        phone.getText().append("90");
        assertEquals("+7 912 345-67-89", phone.getText().toString());
        assertTrue(register.isEnabled());
        // The full number drops the plus, spaces and dashes and keeps the country code and the
        // national digits: 1 + 10 = 11 digits.
        assertEquals("79123456789", activity.getFullPhoneNumber());

        ((CountryCodePicker) activity.findViewById(R.id.ccp)).setCountryForNameCode("US");
        assertEquals("+1 ", phone.getText().toString());
        assertFalse(register.isEnabled());
        phone.getText().append("2015550123");
        assertEquals("12015550123", activity.getFullPhoneNumber());
    }

    @Test
    public void registeringSavesTheUserAndShowsTheCodePanelWithItsCountdown() throws Exception {
        name.setText("Анна");
        // Calling the focus listener as if the field lost focus is what sends the first_name tag.
        name.getOnFocusChangeListener().onFocusChange(name, false);
        assertEquals("Анна", OneSignal.getTags().get("first_name"));
        requestCode();
        assertEquals("Анна", pref.getString(MainActivity.NAME));
        assertEquals("79123456789", pref.getString(MainActivity.PHONE));
        // The saved code is four digits, from 1000 to 9999, the form the backend's init.php
        // accepts.
        assertTrue(pref.getInt(MainActivity.CODE) >= 1000 && pref.getInt(MainActivity.CODE) <= 9999);
        assertEquals(View.GONE, activity.findViewById(R.id.loginLL).getVisibility());
        assertTrue(((Button) activity.findViewById(R.id.send)).getText().toString().matches("Позвонить повторно \\(\\d+ сек\\)"));

        // Back from the code panel returns to the login panel instead of leaving the screen.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginLL).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.codeLL).getVisibility());
    }

    @Test
    public void aRefusedPhoneAnEmptyNameOrNoNetworkKeepTheLoginPanel() throws Exception {
        name.setText("Анна");
        // The IME send action also submits the form. Here the phone field holds only its prefix,
        // and the refusal arrives later as the field's error.
        phone.onEditorAction(EditorInfo.IME_ACTION_SEND);
        await(() -> phone.getError() != null);
        assertEquals("Не верно введен номер телефона", phone.getError().toString());

        name.setText("");
        register.performClick();
        // An empty name is caught at once, so no await is needed.
        assertEquals("Введите имя", name.getError().toString());

        // With no active network isDeviceOnline returns false, so register shows a toast and stays
        // on the login panel.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        register.performClick();
        assertEquals("Нет связи с интернетом, подключите и попробуйте снова", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loginLL).getVisibility());
    }

    @Test
    public void resendCallsAgainAfterTheCountdown() throws Exception {
        requestCode();
        Button send = activity.findViewById(R.id.send);
        assertFalse(send.isEnabled());
        // Advancing the paused main looper by 61 seconds runs the countdown to its end, which
        // turns resend back on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        send.performClick();
        // A resend disables the button again, and once the new request is answered the countdown
        // text returns.
        assertFalse(send.isEnabled());
        await(() -> send.getText().toString().endsWith(" сек)"));
    }

    @Test
    public void theRightCodeRegistersOnceAndOpensTheMenu() throws Exception {
        requestCode();
        ((EditText) activity.findViewById(R.id.code)).setText(String.valueOf(pref.getInt(MainActivity.CODE)));
        activity.findViewById(R.id.confirm).performClick();
        // Confirm starts AsyncTasks. A marker queued on SERIAL_EXECUTOR runs only after the tasks
        // queued before it, so waiting for the marker and then idling the looper delivers their
        // results.
        CountDownLatch requestsDone = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(requestsDone::countDown);
        requestsDone.await();
        shadowOf(Looper.getMainLooper()).idle();
        // -1 marks a confirmed registration. The second getNextStartedActivity returning null
        // shows that the menu was opened only once.
        assertEquals(-1, pref.getInt(MainActivity.CODE));
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRegistrationTheServerRefusesLeavesAGuest() throws Exception {
        // This phone was never called through init.php in this backend run, so register.php
        // answers 403. The app records that as -2 and still opens the menu.
        pref.setString(MainActivity.NAME, "Анна");
        pref.setString(MainActivity.PHONE, "79990000000");
        pref.setInt(MainActivity.CODE, 4321);
        typeCode("4321");
        assertEquals(-2, pref.getInt(MainActivity.CODE));
        assertEquals(MenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        requestCode();
        int code = pref.getInt(MainActivity.CODE);
        EditText codeField = activity.findViewById(R.id.code);
        // Any other four-digit value will do; 9999 wraps to 1000 so the wrong code stays in range.
        codeField.setText(String.valueOf(code == 9999 ? 1000 : code + 1));
        assertEquals("Неверный код!", codeField.getError().toString());
        // A wrong code shows an error at once and leaves the saved code as it was.
        assertEquals(code, pref.getInt(MainActivity.CODE));
    }

    @Test
    public void policyPanelShowsThePolicyAndCloses() {
        View policyPanel = activity.findViewById(R.id.policyLL);
        assertEquals(View.GONE, policyPanel.getVisibility());
        activity.findViewById(R.id.policy).performClick();
        assertEquals(View.VISIBLE, policyPanel.getVisibility());
        // The policy PDF is opened through an embedding document-viewer URL in the activity's own
        // WebView.
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=https://backend.example/policy/policy_term.pdf",
                shadowOf(activity.web).getLastLoadedUrl());
        activity.findViewById(R.id.close).performClick();
        assertEquals(View.GONE, policyPanel.getVisibility());
    }

    @Test
    public void playAsGuestOpensTheGuestScreen() {
        activity.findViewById(R.id.play_as_guest).performClick();
        assertEquals(GuestActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(OneSignal.getTags().containsKey("PlayAsGuest"));
    }
}
