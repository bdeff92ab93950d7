/*
 * Drives a two-step phone sign-up screen. The user enters a name and a phone number, the activity
 * generates a four-digit code and asks the server to deliver it to that number, then checks the
 * code the user types against the stored one and registers the user. State passes between the
 * steps through pref (keys NAME, PHONE, CODE and "ONESIGNAL") and through the fields
 * fullPhoneNumber, loginLLBool and pincodeSent. Network calls run in two AsyncTask subclasses
 * whose onPostExecute updates the views on the main thread. A Decoro mask, rebuilt on every
 * country change, formats the phone field, while the keyboard, focus and window-focus listeners
 * keep the scroll position and the hidden system bars in step.
 */
package com.wellatia.app;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hbb20.CountryCodePicker;
import com.onesignal.OneSignal;
import com.santalu.maskara.widget.MaskEditText;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Random;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import ru.tinkoff.decoro.Mask;
import ru.tinkoff.decoro.MaskImpl;
import ru.tinkoff.decoro.parser.UnderscoreDigitSlotsParser;
import ru.tinkoff.decoro.watchers.FormatWatcher;
import ru.tinkoff.decoro.watchers.MaskFormatWatcher;

import timber.log.Timber;

public class MainActivity extends AppCompatActivity {
    private Button reg;
    private Button send;
    private TextView policy;
    LinearLayout policyLL;
    private Pref pref;
    MediaPlayer mediaPlayer;
    private ScrollView scrole;
    private LinearLayout loginLL;
    private LinearLayout codeLL;
    private EditText name;
    private EditText ccpEditText;
    private CountryCodePicker ccpLoadNumber;
    private MaskEditText codeEditText;
    private View decore;
    ProgressBar registerProgress;
    private Button playAsGuest;

    CountryCodePicker.PhoneNumberValidityChangeListener validityChangeListener;
    /**
     * Key names under which the name, phone and code are stored in pref.
     */
    public static final String NAME = "NAME";
    public static final String PHONE = "PHONE";
    public static final String CODE = "CODE";
    private static final String OK_RESPONSE_CODE = "OK";
    private static final int PINCODE_LENGTH = 4;
    private static final String ERROR_RESPONSE_CODE = "ERROR";

    /**
     * HTML template for the resend button while the countdown runs; %s receives the whole seconds
     * left.
     */
    private static final String timerText = "<font color=#bec0cf>Позвонить повторно (</font><font color=#78ceff>%s сек</font><font color=#bec0cf>)</font>";
    /**
     * The three focus flags are written by the field focus listeners and read by the keyboard
     * visibility listener to pick a scroll offset.
     */
    private boolean phoneFocus = false;
    private boolean nameFocus = false;
    private boolean numberFocus = false;
    /**
     * True while loginLL is the visible panel. It is set false once the server accepts a send
     * request, and back to true by onBackPressed.
     */
    private boolean loginLLBool = true;
    /**
     * Set once registration has started, so the several triggers of checkPincode (text change,
     * editor action, confirm button) never launch a second CheckPincodeTask. It is never cleared
     * because the activity finishes afterwards.
     */
    private boolean pincodeSent = false;

    private TextView numberText;
    private Button confirm;

    private PhoneNumberUtil phoneUtil;

    /**
     * Creates the libphonenumber utility lazily on first use and reuses it, so the text watcher
     * does not build a new instance on every keystroke.
     */
    private PhoneNumberUtil getPhoneUtilInstance() {
        if (phoneUtil == null) {
            phoneUtil = PhoneNumberUtil.createInstance(this);
        }
        return phoneUtil;
    }

    /**
     * Holds the mask watcher currently installed on ccpEditText. updatePhoneNumberMaxLength
     * replaces it, and it is null until that method first runs.
     */
    private FormatWatcher decoroFormatWatcher;

    public String getFullPhoneNumber() {
        return fullPhoneNumber;
    }

    public void setFullPhoneNumber(String fullPhoneNumber) {
        this.fullPhoneNumber = fullPhoneNumber;
    }

    /**
     * Stays empty until the phone mask has been filled once, so a registration started before then
     * stores an empty PHONE value.
     */
    private String fullPhoneNumber = "";

    /**
     * Counts down 60 seconds in one-second ticks before the resend button is usable again. It is
     * started only when the server answers OK to a send request.
     */
    CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left by integer division; for example, 59999 ms left displays
            // 59.
            send.setText(Html.fromHtml(String.format(timerText, millisUntilFinished / 1000)));
        }

        // Re-enables resending at the end of the countdown. send is disabled in onCreate and in
        // its own click handler, and this is the usual path that turns it back on.
        public void onFinish() {
            send.setEnabled(true);
            send.setText("Позвонить повторно");
        }
    };
    String UUID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        decore = getWindow().getDecorView();

        // Whenever the system bars become visible again, they are re-hidden with the flags from
        // Pref.hideSysmBars, which onWindowFocusChanged also applies.
        decore.setOnSystemUiVisibilityChangeListener(visibility -> {
            if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                decore.setSystemUiVisibility(Pref.hideSysmBars());
            }
        });

        pref = new Pref(MainActivity.this);
        // Reads the OneSignal user id, which may be null at this point; checkPincode repeats the
        // lookup before registering if it is.
        UUID = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
        pref.setString("ONESIGNAL", UUID);
        System.out.println(" ================================ " + UUID + " ========================== ");
        // Resets the stored CODE to 1 on every creation, before any code is generated.
        // CheckPincodeTask later overwrites it with -1 or -2.
        pref.setInt(CODE, 1);
        pref.sendTag("OpenReg");
        scrole = findViewById(R.id.scrole);
        loginLL = findViewById(R.id.loginLL);
        codeLL = findViewById(R.id.codeLL);
        name = findViewById(R.id.name);
        name.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                nameFocus = hasFocus;
                if (nameFocus) {
                    // A focused input scrolls the form to a fixed offset so the field stays above
                    // the keyboard.
                    scrole.setScrollY(500);
                    name.setHint("");
                } else {
                    // When the name field loses focus with text in it, the name is sent to
                    // OneSignal as the first_name tag.
                    if (!name.getText().toString().isEmpty()) OneSignal.sendTag("first_name", name.getText().toString());
                    name.setHint("Как Вас зовут?");
                }
            }
        });
        registerProgress = findViewById(R.id.registerProgress);
        registerProgress.setVisibility(View.GONE);
        reg = findViewById(R.id.register);
        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and swapped for the progress bar until a send attempt
                // ends. Every branch of trySendPhoneVerificationCode and
                // SendPhoneVerificationTask.onPostExecute restores it.
                reg.setEnabled(false);
                reg.setVisibility(View.GONE);
                registerProgress.setVisibility(View.VISIBLE);
                // Each click creates its own player for the short sound and releases it in the
                // completion listener, so clicks neither share a player nor leave one open.
                MediaPlayer mediaPlayer = MediaPlayer.create(MainActivity.this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.eh));
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(mp -> mp.release());

                trySendPhoneVerificationCode();
            }
        });

        ccpEditText = findViewById(R.id.phone);
        ccpEditText.setOnEditorActionListener((v, actionId, event) -> {
            // Pressing Send on the keyboard starts the same flow as the register button, and
            // returning true consumes every editor action.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                trySendPhoneVerificationCode();
            }
            return true;
        });
        ccpEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // First enables registering from the picker's validity, then forces it on if the
                // mask is completely filled. A number that fills the country's example pattern can
                // therefore be submitted for this change even when the picker reports it invalid.
                reg.setEnabled(ccpLoadNumber.isValidFullNumber());
                if (decoroFormatWatcher != null) {
                    try {
                        Mask mask = decoroFormatWatcher.getMask();
                        // Parses the unformatted mask text for the selected country; parse errors
                        // are swallowed and leave fullPhoneNumber unchanged.
                        Phonenumber.PhoneNumber phoneNumber = getPhoneUtilInstance().
                                parse(mask.toUnformattedString(), ccpLoadNumber.getSelectedCountryNameCode());
                        if (mask.filled()) {
                            // Builds the number as the country code followed by the national
                            // number, with no plus or separators; for example, code 44 and
                            // national number 2012345678 give "442012345678".
                            setFullPhoneNumber("" + phoneNumber.getCountryCode() + phoneNumber.getNationalNumber());
                            ccpEditText.setError(null);
                            reg.setEnabled(true);
                        }
                    } catch (Exception e) {

                    }
                }

            }
        });
        ccpLoadNumber = findViewById(R.id.ccp);
        // Links the picker to the phone field so the picker can validate the typed number and
        // report changes to the listener below.
        ccpLoadNumber.registerCarrierNumberEditText(ccpEditText);

        validityChangeListener = isValidNumber -> {
            reg.setEnabled(isValidNumber);
        };
        ccpLoadNumber.setPhoneNumberValidityChangeListener(validityChangeListener);


        // Builds the first mask for the default country now; the country change listener rebuilds
        // it whenever the country changes.
        updatePhoneNumberMaxLength();
        ccpLoadNumber.setOnCountryChangeListener(() -> {
            Timber.wtf("setOnCountryChangeListener");
            updatePhoneNumberMaxLength();
        });

        ccpLoadNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phoneFocus = hasFocus;
                if (phoneFocus) {
                    scrole.setScrollY(500);
                }
            }
        });
        ccpEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                phoneFocus = hasFocus;
                if (phoneFocus) {
                    scrole.setScrollY(500);
                }
            }
        });
        playAsGuest = findViewById(R.id.play_as_guest);
        playAsGuest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pref.sendTag("PlayAsGuest");
                // Guest mode opens GuestActivity2 without finishing this activity.
                startActivity(new Intent(MainActivity.this, GuestActivity2.class));
            }
        });

        numberText = findViewById(R.id.numberText);
        codeEditText = findViewById(R.id.code);
        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Timber.d("onEditorAction=%s", codeEditText.getUnMasked());
                // Send on the keyboard checks the code only once at least PINCODE_LENGTH unmasked
                // digits are present.
                if (actionId == EditorInfo.IME_ACTION_SEND && codeEditText.getUnMasked().length()>=PINCODE_LENGTH) {
                    checkPincode();
                }
                return true;
            }
        });
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The code is checked automatically as soon as the fourth digit is typed, without
                // pressing confirm. pincodeSent stops the repeated calls from registering twice.
                if (codeEditText.getUnMasked().length()>=PINCODE_LENGTH) {
                    checkPincode();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        codeEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                numberFocus = hasFocus;
                if (numberFocus) {
                    scrole.setScrollY(500);
                }
            }
        });

        confirm = findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled while checking. checkPincode re-enables it on every failure
                // branch, and CheckPincodeTask re-enables it when done.
                confirm.setEnabled(false);
                MediaPlayer mediaPlayer = MediaPlayer.create(MainActivity.this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.eh));
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(mp -> mp.release());
                checkPincode();
            }
        });

        send = findViewById(R.id.send);
        send.setEnabled(false);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Timber.wtf("sendOnClick");
                MediaPlayer mediaPlayer = MediaPlayer.create(MainActivity.this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.eh));
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(mp -> mp.release());

                // Stays disabled until the countdown finishes again or trySendVerificationCode
                // finds the device offline.
                send.setEnabled(false);
                resendVerificationCode();
            }
        });


        KeyboardVisibilityEvent.setEventListener(
                this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {

                        // While the keyboard is open, the scroll offset follows the focused field:
                        // 500 for the name and code fields, 400 for the phone field, otherwise the
                        // top. Closing the keyboard always returns to the top.
                        if (isOpen) {
                            if (nameFocus) {
                                scrole.setScrollY(500);
                            } else if (phoneFocus) {
                                scrole.setScrollY(400);
                            } else if (numberFocus) {
                                scrole.setScrollY(500);
                            } else {
                                scrole.setScrollY(0);
                            }
                        } else {
                            scrole.setScrollY(0);
                        }
                    }
                });

        policy = findViewById(R.id.policy);
        policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // policyLL is assigned just below; the click can only arrive after onCreate
                // returns, when the field is already set.
                policyLL.setVisibility(View.VISIBLE);
            }
        });
        policyLL = findViewById(R.id.policyLL);
        policyLL.setVisibility(View.GONE);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                policyLL.setVisibility(View.GONE);
            }
        });

        web = findViewById(R.id.web);
        // JavaScript, DOM storage and wide viewport are enabled because the policy is shown
        // through an embedded document viewer page rather than as plain HTML.
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setUseWideViewPort(true);
        web.getSettings().setDomStorageEnabled(true);
        web.getSettings().setAllowFileAccess(true);

        web.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=https://backend.example/policy/policy_term.pdf");
    }

    /**
     * Full name of the current user
     *
     * @return the user name
     */
    private String getFullName() {
        return name.getText().toString();
    }

    /**
     * Builds an input mask for the phone field from the example number
     * of the selected country, so the input is limited to its length
     */
    private void updatePhoneNumberMaxLength() {
        // The picker puts the example number into the field hint only while this option is on, so
        // it is switched on just long enough to read the hint and then switched off.
        ccpLoadNumber.setHintExampleNumberEnabled(true);
        String sampleHint = ccpEditText.getHint().toString();
        ccpLoadNumber.setHintExampleNumberEnabled(false);

        // Every digit of the example becomes a slot and the country code is prefixed; for example,
        // hint "20 1234 5678" with +44 gives "+44 __ ____ ____".
        String mask = sampleHint.replaceAll("[0-9]", "_");
        mask = ccpLoadNumber.getSelectedCountryCodeWithPlus() + " " + mask;
        Timber.wtf("hint=%s", mask);

        // A terminated mask accepts no characters beyond its last slot, which is what caps the
        // input at the example's length.
        MaskImpl decoroMask = MaskImpl.createTerminated(new UnderscoreDigitSlotsParser().
                parseSlots(mask));
        // Empty slots are not drawn and the hardcoded country-code head stays visible, so the
        // field shows the prefix and only the digits typed so far.
        decoroMask.setShowingEmptySlots(false);
        decoroMask.setHideHardcodedHead(false);

        // The old watcher is detached before the new one is installed, so two masks never format
        // the same field at once.
        if (decoroFormatWatcher != null) {
            decoroFormatWatcher.removeFromTextView();
            decoroFormatWatcher = null;
        }
        decoroFormatWatcher = new MaskFormatWatcher(decoroMask);
        // installOnAndFill applies the mask to the field's current text at once, which also runs
        // the phone text watcher.
        decoroFormatWatcher.installOnAndFill(ccpEditText);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-hides the system bars each time the window regains focus, for example after the
        // keyboard or a dialog.
        if (hasFocus) {
            decore.setSystemUiVisibility(Pref.hideSysmBars());
        }
    }

    /**
     * Checks the name, then generates a new code and stores it with the name and phone before
     * handing off to trySendVerificationCode. Every branch that does not start the network task
     * puts the register button and progress bar back.
     */
    private void trySendPhoneVerificationCode() {
        if (Pref.isDeviceOnline(MainActivity.this)) {
            try {
                if (!(name.getText().toString().isEmpty())) {
                    Random rand = new SecureRandom();
                    // nextInt(8999) returns 0 to 8998, so the code is always four digits from 1000
                    // to 9998, matching PINCODE_LENGTH.
                    int code = rand.nextInt(8999) + 1000;
                    pref.setInt(CODE, code);
                    pref.setString(NAME, name.getText().toString());
                    pref.setString(PHONE, getFullPhoneNumber());
                    // The confirmation text is set before the request so it is ready when codeLL
                    // appears.
                    numberText.setText(Html.fromHtml(getString(R.string.phone_verification_message, getFullPhoneNumber())));
                    pref.sendTag("ClickReg");
                    trySendVerificationCode(getFullPhoneNumber(), String.valueOf(code));
                } else {
                    reg.setEnabled(true);
                    reg.setVisibility(View.VISIBLE);
                    registerProgress.setVisibility(View.GONE);
                    // Focus and keyboard are requested after a 33 ms post, so they run after the
                    // current view updates.
                    name.postDelayed(() -> {
                        if (name.requestFocus()) {
                            showKeyboard(name);
                        }
                    }, 33);
                    name.setError("Введите имя");
                }
            } catch (IOException e) {
                e.printStackTrace();
                reg.setEnabled(true);
                reg.setVisibility(View.VISIBLE);
                registerProgress.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(MainActivity.this, "Нет связи с интернетом, подключите и попробуйте снова", Toast.LENGTH_LONG).show();
            reg.setEnabled(true);
            reg.setVisibility(View.VISIBLE);
            registerProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Resends the code already stored in pref to the stored phone, so the code the user received
     * earlier stays valid; failures are only logged.
     */
    private void resendVerificationCode() {
        Timber.wtf("resendVerificationCode");
        try {
            trySendVerificationCode(pref.getString(PHONE), String.valueOf(pref.getInt(CODE)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks connectivity again before starting the task. Because this method serves both the
     * first send and the resend, the offline branch resets both the resend and the register
     * controls.
     */
    private void trySendVerificationCode(String number, String code) throws IOException {
        if (Pref.isDeviceOnline(MainActivity.this)) {
            new SendPhoneVerificationTask(number, code).execute();
        } else {
            Toast.makeText(MainActivity.this, "Нет связи с интернетом, подключите и попробуйте снова", Toast.LENGTH_LONG).show();
            send.setEnabled(true);
            send.setText("Позвонить повторно");
            reg.setEnabled(true);
            reg.setVisibility(View.VISIBLE);
            registerProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server to deliver the given code to the given number and, on an OK answer, switches
     * from the login panel to the code panel.
     */
    class SendPhoneVerificationTask extends AsyncTask<Void, Void, String> {
        private final OkHttpClient client;
        private final String phoneNumber;
        private final String code;

        public SendPhoneVerificationTask(String phoneNumber, String code) {
            this.phoneNumber = phoneNumber;
            this.code = code;
            client = new OkHttpClient();
        }

        @Override
        protected String doInBackground(Void... voids) {
            Request request = new Request.Builder()
                    .url(String.format("https://backend.example/server/new/init.php?phone=%s&code=%s", phoneNumber, code))
                    .build();
            try (Response response = client.newCall(request).execute()) {
                // Returns the raw response body. A network failure returns an empty string, which
                // onPostExecute treats like any other non-OK answer.
                return response.body().string();
            } catch (IOException e) {
                Timber.e(e);
                return "";
            }
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Timber.wtf("Response code=%s", response);
            // Only a body equal to OK, ignoring case, counts as success; any other text, including
            // an empty body, marks the phone field with an error.
            if (response.compareToIgnoreCase(OK_RESPONSE_CODE) == 0) {
                // The countdown only updates the send button's text until it finishes; send was
                // already disabled in onCreate or by its click handler.
                countDownTimer.start();
                hideKeyboard(MainActivity.this);
                codeLL.setVisibility(View.VISIBLE);
                loginLL.setVisibility(View.GONE);
                // Records that the code panel is showing, so onBackPressed can return to the login
                // panel.
                loginLLBool = false;
                codeEditText.postDelayed(() -> {
                    if (codeEditText.requestFocus()) {
                        showKeyboard(codeEditText);
                    }
                }, 33);
            } else {
                ccpEditText.setError("Не верно введен номер телефона");
            }
            // The register controls are restored on both outcomes, so the user can retry from the
            // login panel after going back.
            reg.setEnabled(true);
            reg.setVisibility(View.VISIBLE);
            registerProgress.setVisibility(View.GONE);
        }

    }

    /**
     * Compares the typed code with the stored CODE and, on a match, starts registration once. A
     * mismatch, incomplete input or any exception, such as Integer.parseInt rejecting the text,
     * shows the same error and re-enables confirm.
     */
    private void checkPincode() {
        if (pincodeSent) return;
        if (Pref.isDeviceOnline(MainActivity.this)) {
            try {
                if (codeEditText.isDone()) {
                    if (pref.getInt(CODE) == Integer.parseInt(codeEditText.getUnMasked())) {
                        // The OneSignal id may have been unavailable in onCreate, so it is fetched
                        // again and stored before it goes into the request.
                        if (UUID == null) {
                            UUID = OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
                            pref.setString("ONESIGNAL", UUID);
                        }

                        pref.sendTag("DoneReg");
                        pincodeSent = true;
                        // Only the name is URI-encoded; the ID, PHONE, APPSFLAYER, ONESIGNAL and
                        // DEVICEID values from pref are appended as stored.
                        new CheckPincodeTask(
                                "register.php?name=" + Uri.encode(pref.getString(NAME))
                                        + "&userid=" + pref.getString("ID")
                                        + "&phone=" + pref.getString(PHONE)
                                        + "&appsflyerId=" + pref.getString("APPSFLAYER")
                                        + "&playerId=" + pref.getString("ONESIGNAL")
                                        + "&deviceId=" + pref.getString("DEVICEID")).execute();
                    } else {
                        confirm.setEnabled(true);
                        pref.sendTag("NotValidCodeSMS");
                        codeEditText.setError("Неверный код!");
                    }
                } else {
                    confirm.setEnabled(true);
                    pref.sendTag("NotValidCodeSMS");
                    codeEditText.setError("Неверный код!");
                }
            } catch (Exception e) {
                confirm.setEnabled(true);
                pref.sendTag("NotValidCodeSMS");
                codeEditText.setError("Неверный код!");
            }
        } else {
            Toast.makeText(MainActivity.this, "Нет связи с интернетом, подключите и попробуйте снова", Toast.LENGTH_LONG).show();
            confirm.setEnabled(true);
        }
    }

    /**
     * Sends the registration request and, whatever the outcome, moves on to MenuActivity,
     * recording the result in CODE.
     */
    class CheckPincodeTask extends AsyncTask<Void, Void, Boolean> {
        private final OkHttpClient client;
        private final String url;

        public CheckPincodeTask(String url) {
            this.url = url;
            client = new OkHttpClient();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Timber.wtf("CheckPincodeTask=" + url);
            Request request = new Request.Builder()
                    .url("https://backend.example/server/" + url)
                    .build();
            System.out.println("https://backend.example/server/" + url);
            try (Response response = client.newCall(request).execute()) {
                try {
                    // The body is read only for logging, and any failure while reading it is
                    // ignored; success depends on the status code alone.
                    Timber.wtf("CheckPincodeTask/response=" + response.body().string());
                } catch (Exception e) {
                }
                // Success means exactly HTTP 200; any other status or an IOException gives false.
                return response.code() == 200;
            } catch (IOException e) {
                Timber.e(e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            confirm.setEnabled(true);
            if (isSuccess) {
                // CODE holds -1 after a successful registration and -2 after a failed one,
                // replacing the four-digit code.
                pref.setInt(CODE, -1);
            } else {
                pref.setInt(CODE, -2);
            }
            // The activity finishes after starting MenuActivity, so it is not left in the back
            // stack behind the menu.
            startActivity(new Intent(MainActivity.this, MenuActivity.class));
            finish();
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the keyboard for the currently focused view, or for a new unattached view when nothing
     * has focus.
     */
    public void showKeyboard() {
        showKeyboard(null);
    }

    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Fall back to the currently focused view when none is given.
        if (view == null) {
            view = getCurrentFocus();
            //If no view currently has focus, create a new one
            if (view == null) {
                view = new View(this);
            }
        }
        imm.showSoftInput(view, 0);
    }

    @Override
    public void onBackPressed() {
        // On the code panel, back returns to the login panel. Because super is never called, back
        // on the login panel does nothing.
        if (!loginLLBool) {
            codeLL.setVisibility(View.GONE);
            loginLL.setVisibility(View.VISIBLE);
            loginLLBool = true;
        }
    }

    WebView web;

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume creates a fresh player for the screen's background sound, and onPause stops
        // and releases it, so the two calls must stay paired.
        mediaPlayer = MediaPlayer.create(MainActivity.this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.login_splash));
        mediaPlayer.start();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Restarting on completion makes the sound loop until onPause.
                mediaPlayer.start();
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases the player created in onResume; the field is reassigned on the next resume.
        mediaPlayer.stop();
        mediaPlayer.release();
    }
}
