/*
 * Holds one process-wide session through getExistingInstance, and each call to it counts as use
 * that renews the idle timer. A call more than 30 minutes after the previous one creates a fresh
 * session with a new random id and a new event factory. Event recorders are static and shared, so
 * recorders set once also serve sessions created later.
 */
package com.obdaro.android.mln.session;

import android.content.Context;
import android.os.SystemClock;

import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.session.events.EventFactory;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/** The user's visit: one at a time, replaced by a new one after 30 idle minutes. */
public class MLNSession {
    private static final long TIMEOUT_MS = TimeUnit.MINUTES.toMillis(30);
    private static List<BaseEventRecorder> recorders = ImmutableList.of();
    private static MLNSession instance;

    private final String sessionId = UUID.randomUUID().toString();
    private final EventFactory eventFactory = new EventFactory();
    private long lastUsedMs;

    public static synchronized MLNSession getExistingInstance(Context context) {
        // elapsedRealtime keeps counting through deep sleep and ignores wall-clock changes, so the
        // gap measures real elapsed time.
        long now = SystemClock.elapsedRealtime();
        // Last use at 10 minutes and a call at 41 minutes leave a 31-minute gap, which is over 30,
        // so a new session replaces the old.
        if (instance == null || now - instance.lastUsedMs > TIMEOUT_MS) {
            instance = new MLNSession();
        }
        instance.lastUsedMs = now;
        return instance;
    }

    public static void setEventRecorders(BaseEventRecorder... eventRecorders) {
        // Replaces the previous set rather than adding to it.
        recorders = ImmutableList.copyOf(eventRecorders);
    }

    public String getSessionId() {
        return sessionId;
    }

    public EventFactory getEventFactory() {
        return eventFactory;
    }

    public void recordEvent(Event event) {
        for (BaseEventRecorder recorder : recorders) {
            recorder.onEvent(event);
        }
    }
}
