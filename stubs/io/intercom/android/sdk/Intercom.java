/*
 * Keeps calls in fields instead of reaching Intercom's servers or opening the messenger screen.
 */
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

/**
 * Stand-in for the Intercom support messenger service: it keeps the user it is told of, the
 * attributes it is sent and whether the messenger was shown.
 */
public class Intercom {
    private static final Intercom client = new Intercom();
    private Registration registration;
    private UserAttributes userAttributes;
    private boolean messengerShown;

    public static Intercom client() {
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
    }

    public void updateUser(UserAttributes userAttributes) {
        this.userAttributes = userAttributes;
    }

    public void displayMessenger() {
        messengerShown = true;
    }

    /** No push messages reach the stand-in. */
    public void handlePushMessage() {
    }

    public Registration getRegistration() {
        return registration;
    }

    public UserAttributes getUserAttributes() {
        return userAttributes;
    }

    public boolean isMessengerShown() {
        return messengerShown;
    }
}
