// Replacement for the maker's crash-report client (not available): one captured event, serialised as-is by Gson.
package com.obdaro.sentry.data;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class SentryEvent {
    @SerializedName("event_id") private final String eventId;
    private final String timestamp;
    private final String message;
    private final SentryException exception;
    private Map<String, String> tags;
    private String release;
    private SentryUser user;
    private List<String> fingerprint;
    private final Map<String, Object> extra = new LinkedHashMap<>();

    public SentryEvent(String eventId, String message, SentryException exception) {
        this.eventId = eventId;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        this.timestamp = format.format(new Date());
        this.message = message;
        this.exception = exception;
    }

    public SentryException getException() { return exception; }

    public SentryEvent tags(Map<String, String> tags) { this.tags = tags; return this; }
    public SentryEvent release(String release) { this.release = release; return this; }
    public SentryEvent user(SentryUser user) { this.user = user; return this; }
    public SentryEvent fingerprint(List<String> fingerprint) { this.fingerprint = fingerprint; return this; }

    public void addExtra(String key, Object value) {
        extra.put(key, value);
    }
}
