/*
 * Keeps the last loaded channels in an immutable map that setChannels replaces whole. Per-channel
 * settings are read from preferences on each request.
 */
package com.obdaro.mlndata.channels;

import android.content.SharedPreferences;

import com.google.common.collect.ImmutableMap;

import java.util.List;

/** The last loaded channels by id, in server order, and the user's settings for each. */
public class ChannelManager<T extends ContentChannel> {
    private final SharedPreferences preferences;
    /**
     * Volatile and replaced as a whole, so readers on other threads see either the old map or the
     * new one, never a partial one.
     */
    private volatile ImmutableMap<String, T> channels = ImmutableMap.of();

    public ChannelManager(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public void setChannels(List<T> loaded) {
        ImmutableMap.Builder<String, T> builder = ImmutableMap.builder();
        for (T channel : loaded) {
            // ImmutableMap.Builder throws at build time if two channels share an id.
            builder.put(channel.getChannelId(), channel);
        }
        channels = builder.build();
    }

    public boolean isChannelCached(String id) {
        return channels.containsKey(id);
    }

    public T getChannel(String id) {
        return channels.get(id);
    }

    public List<T> getAllChannels() {
        // Values come back in the order the channels were loaded.
        return channels.values().asList();
    }

    public ChannelConfig getConfig(String id) {
        // The key is the channel id with a fixed prefix, and an unset key means push is off.
        return new ChannelConfig(preferences.getBoolean("channel_user_push_" + id, false));
    }
}
