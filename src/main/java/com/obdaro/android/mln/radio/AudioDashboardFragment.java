/*
 * Provides a text view that starts hidden. onBackPressed lets the host offer the back key to the
 * dashboard first: a visible dashboard is hidden and the listener is told.
 */
package com.obdaro.android.mln.radio;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdaro.android.mln.R;

/** The radio bar at the foot of the front page; hidden until expanded. */
public class AudioDashboardFragment extends Fragment {

    public interface DashboardVisibleListener {
        void onVisibilityChanged(boolean visible);
    }

    private DashboardVisibleListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setText(R.string.audio_dashboard);
        // Starts collapsed, so back goes to the host until something makes this view visible.
        view.setVisibility(View.GONE);
        return view;
    }

    public void setVisibilityListener(DashboardVisibleListener listener) {
        this.listener = listener;
    }

    /** Collapses an expanded dashboard: true when it did. */
    public boolean onBackPressed() {
        // Back is not consumed when there is no view yet or the dashboard is hidden, so the host
        // handles it as usual.
        if (getView() == null || getView().getVisibility() != View.VISIBLE) {
            return false;
        }
        getView().setVisibility(View.GONE);
        // The listener is optional; hiding works without one.
        if (listener != null) {
            listener.onVisibilityChanged(false);
        }
        return true;
    }
}
