/*
 * Holds one channel's user push setting, and only this package can construct it.
 */
package com.obdaro.mlndata.channels;

public class ChannelConfig {
    private final boolean userPush;

    ChannelConfig(boolean userPush) {
        this.userPush = userPush;
    }

    public boolean isUserPush() {
        return userPush;
    }
}
