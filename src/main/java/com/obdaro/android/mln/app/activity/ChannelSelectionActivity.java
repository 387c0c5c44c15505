/*
 * Builds a plain list of every channel the weather module's manager holds. A tap stores that
 * channel's id as the user's choice in the weather state, then closes the screen without setting a
 * result.
 */
package com.obdaro.android.mln.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.application.MLNBaseActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;

import java.util.List;

/** Lists the weather channels; a tap makes it the user's channel and finishes. */
public class ChannelSelectionActivity extends MLNBaseActivity {

    public static Intent newIntent(Context context) {
        return new Intent(context, ChannelSelectionActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WeatherModule module = MobileLocalNews.getWeatherModule();
        // The channels are read once, at creation: the list does not follow later changes in the
        // manager, and an empty manager gives an empty list.
        final List<WeatherContentChannel> channels = module.getManager().getAllChannels();
        ListView list = new ListView(this);
        // An ArrayAdapter with a one-line layout shows each channel's toString().
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, channels));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter shows, so it picks the tapped
                // channel.
                module.getState().setUserActivatedChannelId(channels.get(position).getChannelId());
                finish();
            }
        });
        setContentView(list);
    }
}
