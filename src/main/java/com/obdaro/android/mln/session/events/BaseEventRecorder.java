/*
 * Gives every lifecycle callback and onEvent an empty body, so a subclass overrides only the ones
 * it uses. The same object can be registered for activity lifecycle callbacks and also be fed
 * session events.
 */
package com.obdaro.android.mln.session.events;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Hears activity lifecycle and session events; subclasses take what they need. */
public class BaseEventRecorder implements Application.ActivityLifecycleCallbacks {

    /**
     * MLNSession.recordEvent calls this for each recorded event; by default it does nothing.
     */
    public void onEvent(Event event) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
