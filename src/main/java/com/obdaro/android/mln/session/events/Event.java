package com.obdaro.android.mln.session.events;

/** Something the user did or saw: a "screen" view or another "event". */
public class Event {
    public static final String SCREEN = "screen";
    public static final String EVENT = "event";

    private final String type;
    private final String text;

    public Event(String type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return type + ": " + text;
    }
}
