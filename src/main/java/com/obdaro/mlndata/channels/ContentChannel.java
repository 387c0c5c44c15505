/*
 * Common view of a channel: anything identified by a string channel id.
 */
package com.obdaro.mlndata.channels;

public interface ContentChannel {
    String getChannelId();
}
