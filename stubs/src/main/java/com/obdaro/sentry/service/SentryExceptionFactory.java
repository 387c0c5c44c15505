// Replacement for the maker's crash-report client (not available): turns throwables into exception values.
package com.obdaro.sentry.service;

import com.obdaro.sentry.data.SentryException;
import com.obdaro.sentry.data.SentryExceptionValue;
import com.obdaro.sentry.utils.InAppRegex;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

public class SentryExceptionFactory {
    private final InAppRegex inApp;

    public SentryExceptionFactory(InAppRegex inApp) {
        this.inApp = inApp;
    }

    public SentryExceptionValue getValue(Throwable t) {
        return getValue(t, null);
    }

    public SentryExceptionValue getValue(Throwable t, String label) {
        ImmutableList.Builder<SentryExceptionValue.Frame> frames = ImmutableList.builder();
        for (StackTraceElement e : t.getStackTrace()) frames.add(new SentryExceptionValue.Frame(e, inApp.isInApp(e.getClassName())));
        Package pkg = t.getClass().getPackage();
        return new SentryExceptionValue(t.getClass().getSimpleName(), t.getMessage(), pkg == null ? null : pkg.getName(), label, frames.build());
    }

    public SentryException parseException(Throwable t) {
        return parseException(t, false);
    }

    // oldestFirst: true lists the root cause first; false lists the throwable first, then its causes.
    public SentryException parseException(Throwable t, boolean oldestFirst) {
        List<SentryExceptionValue> values = Lists.newArrayList();
        // Capped at 50, as a cause chain can loop back on itself.
        for (Throwable cause = t; cause != null && values.size() < 50; cause = cause.getCause()) values.add(getValue(cause));
        return SentryException.ofValues(oldestFirst ? Lists.reverse(values) : values);
    }
}
