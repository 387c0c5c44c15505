package com.obdaro.android.mln.session.quantcast.analytics;

import com.obdaro.android.mln.session.events.Event;

/** An event Quantcast measures: screen views and category opens. */
public class QuantcastEvent extends Event {

    public QuantcastEvent(String type, String text) {
        super(type, text);
    }

    public String getNavigationContextString() {
        return getType() + "/" + getText();
    }
}
