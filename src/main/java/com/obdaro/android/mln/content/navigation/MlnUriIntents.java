/*
 * Builds the intents that open a uri's screen, with the serializable uri attached as an extra for
 * the target activity to read back. It can also start several of these intents at once.
 */
package com.obdaro.android.mln.content.navigation;

import android.content.Context;
import android.content.Intent;

import com.obdaro.android.mln.app.activity.ArticleActivity;
import com.obdaro.android.mln.app.activity.ViewCategoryActivity;

/** Intents for the screens a uri leads to; the uri travels under EXTRA_URI. */
public final class MlnUriIntents {
    public static final String EXTRA_URI = "EXTRA_URI";

    private MlnUriIntents() {
    }

    public static Intent forCategory(Context context, ResolvableMlnUri uri) {
        return new Intent(context, ViewCategoryActivity.class).putExtra(EXTRA_URI, uri);
    }

    public static Intent forSubcategory(Context context, ResolvableMlnUri uri) {
        // Subcategories open on the category screen; the uri passed along still carries the
        // subcategory id.
        return forCategory(context, uri);
    }

    public static Intent forArticle(Context context, ResolvableMlnUri uri) {
        return new Intent(context, ArticleActivity.class).putExtra(EXTRA_URI, uri);
    }

    public static void launchIntents(Context context, Intent... intents) {
        // startActivities stacks them in order, so the last intent ends up on top and back returns
        // through the earlier ones.
        context.startActivities(intents);
    }
}
