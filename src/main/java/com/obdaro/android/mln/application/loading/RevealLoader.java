package com.obdaro.android.mln.application.loading;

import android.content.Context;

import timber.log.Timber;

/** This flavour has no Reveal SDK: it only notes the active session. */
public final class RevealLoader {
    private RevealLoader() {
    }

    public static void restartForActiveSessionIfNecessary(Context context, String sessionId) {
        Timber.d("No Reveal in this build; session %s", sessionId);
    }
}
