/*
 * Creates the session's screen and event records, each as a QuantcastEvent with either a fixed
 * label or one built from the category name.
 */
package com.obdaro.android.mln.session.events;

import com.obdaro.android.mln.session.quantcast.analytics.QuantcastEvent;
import com.obdaro.mlndata.content.Category;

public class EventFactory {

    public Event createFrontPageViewEvent() {
        return new QuantcastEvent(Event.SCREEN, "Front Page");
    }

    public Event createAppOpenAdViewEvent() {
        return new QuantcastEvent(Event.SCREEN, "App Open Ad");
    }

    public Event createCategoryOpenEvent(Category category) {
        // A category named "Sports" gives "Category Open: Sports".
        return new QuantcastEvent(Event.EVENT, "Category Open: " + category.getName());
    }
}
