// Replacement for the maker's crash-report client (not available): the event's user, by id only.
package com.obdaro.sentry.data;

public class SentryUser {
    private final String id;

    private SentryUser(String id) {
        this.id = id;
    }

    public static SentryUser withId(String id) {
        return new SentryUser(id);
    }
}
