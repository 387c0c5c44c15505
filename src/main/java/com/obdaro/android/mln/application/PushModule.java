/*
 * Holds whether push is supported, a flag the application reads from resources at startup.
 */
package com.obdaro.android.mln.application;

public class PushModule {
    private final boolean supportsPush;

    public PushModule(boolean supportsPush) {
        this.supportsPush = supportsPush;
    }

    public boolean doesAppSupportPush() {
        return supportsPush;
    }
}
