// Replacement for the maker's crash-report client (not available): a frame is in-app when its class name matches the regex.
package com.obdaro.sentry.utils;

import java.util.regex.Pattern;

public class InAppRegex {
    private final Pattern pattern;

    public InAppRegex(String pattern) {
        this.pattern = Pattern.compile(pattern);
    }

    public boolean isInApp(String className) {
        return pattern.matcher(className).matches();
    }
}
