/*
 * Keeps a bounded log of timestamped entries from activity resumes and pauses, session events and
 * crashes. add and getEntries are synchronized on the recorder, so callbacks from different
 * threads do not interleave inside the queue and readers get a consistent snapshot.
 */
package com.obdaro.android.mln.session.doapp.analytics;

import android.app.Activity;

import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.google.common.collect.EvictingQueue;
import com.google.common.collect.ImmutableList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The session's last entries (activity pauses and resumes, screens, events) for crash reports. */
public class DebugEventRecorder extends BaseEventRecorder {
    /**
     * Once 50 entries are held, each new one evicts the oldest.
     */
    private static final int MAX_ENTRIES = 50;

    public static class EventEntry {
        public final String time;
        public final String type;
        public final String data;

        EventEntry(String type, String data) {
            // The time is taken when the entry is built, in the default time zone. A new formatter
            // is made for each entry, so entries built on different threads share no
            // SimpleDateFormat.
            this.time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
            this.type = type;
            this.data = data;
        }
    }

    private final EvictingQueue<EventEntry> entries = EvictingQueue.create(MAX_ENTRIES);

    @Override
    public void onActivityResumed(Activity activity) {
        add("onActivityResumed", activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        add("onActivityPaused", activity.getClass().getSimpleName());
    }

    @Override
    public void onEvent(Event event) {
        add(event.getType(), event.getText());
    }

    /** Marks the end of the session's log. */
    public void onCrash() {
        add("crash", "uncaught exception");
    }

    public synchronized List<EventEntry> getEntries() {
        // A copy, so callers can read it while new entries keep arriving.
        return ImmutableList.copyOf(entries);
    }

    private synchronized void add(String type, String data) {
        entries.add(new EventEntry(type, data));
    }
}
