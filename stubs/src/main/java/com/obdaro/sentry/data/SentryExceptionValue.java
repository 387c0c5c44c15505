// Replacement for the maker's crash-report client (not available): one throwable, frames innermost first.
package com.obdaro.sentry.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SentryExceptionValue {
    private final String type, value, module, label;
    final List<Frame> frames;

    public SentryExceptionValue(String type, String value, String module, String label, List<Frame> frames) {
        this.type = type;
        this.value = value;
        this.module = module;
        this.label = label;
        this.frames = frames;
    }

    public String getType() {
        return type;
    }

    public static class Frame {
        final String module, function, filename;
        private final int lineno;
        @SerializedName("in_app") final boolean inApp;

        public Frame(StackTraceElement element, boolean inApp) {
            module = element.getClassName();
            function = element.getMethodName();
            filename = element.getFileName();
            lineno = element.getLineNumber();
            this.inApp = inApp;
        }
    }
}
