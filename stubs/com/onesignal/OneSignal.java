/*
 * Tags stay in memory and the id is a random UUID, unlike OneSignal's server-backed SDK.
 */
package com.onesignal;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the OneSignal push service: the one 3.x SDK served here needs a firebase-messaging
 * that is not served. It keeps the tags it is sent and gives this install one player id.
 */
public class OneSignal {
    private static final Map<String, String> tags = new HashMap<>();
    private static final String userId = UUID.randomUUID().toString();

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    /** The tags sent so far, by key. */
    public static Map<String, String> getTags() {
        return tags;
    }

    public static PermissionSubscriptionState getPermissionSubscriptionState() {
        return new PermissionSubscriptionState();
    }

    public static class PermissionSubscriptionState {
        public SubscriptionStatus getSubscriptionStatus() {
            return new SubscriptionStatus();
        }
    }

    public static class SubscriptionStatus {
        public String getUserId() {
            return userId;
        }
    }
}
