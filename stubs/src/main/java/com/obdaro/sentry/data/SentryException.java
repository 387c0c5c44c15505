// Replacement for the maker's crash-report client (not available): an event's exception values, outermost first.
package com.obdaro.sentry.data;

import com.google.common.collect.ImmutableList;

import java.util.List;

public class SentryException {
    private final List<SentryExceptionValue> values;

    private SentryException(List<SentryExceptionValue> values) {
        this.values = values;
    }

    public static SentryException ofValues(List<SentryExceptionValue> values) {
        return new SentryException(ImmutableList.copyOf(values));
    }

    public List<SentryExceptionValue> getExceptionValues() {
        return values;
    }

    // Each value's type, then "Class.method" of the first value's top in-app frame, if any.
    public List<String> calculateFingerprint() {
        ImmutableList.Builder<String> prints = ImmutableList.builder();
        for (SentryExceptionValue value : values) prints.add(value.getType());
        for (SentryExceptionValue.Frame frame : values.isEmpty() ? ImmutableList.<SentryExceptionValue.Frame>of() : values.get(0).frames) {
            if (frame.inApp) return prints.add(frame.module + "." + frame.function).build();
        }
        return prints.build();
    }
}
