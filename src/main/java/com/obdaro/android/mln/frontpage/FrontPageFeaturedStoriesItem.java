/*
 * A front-page cell that shows one subcategory with its featured articles and opens content when
 * tapped. As a content item, it offers the subcategory as the feed to load through
 * getContentRequest. onNext stores each delivered article list, and onCompleted pushes the last
 * stored list into the view. The view is inflated once in getView and then reused, and
 * setSubcategory resets the articles to an empty list. Tapping the cell records a category-open
 * event and opens the subcategory, while tapping an article opens the subcategory with that
 * article.
 */
package com.obdaro.android.mln.frontpage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.content.navigation.MlnNavUri;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.android.mln.content.navigation.ResolvableMlnUri;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.Event;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.FeedPathProvider;
import com.obdaro.mlndata.content.Subcategory;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import timber.log.Timber;

public class FrontPageFeaturedStoriesItem implements ContentAwareController.Item, View.OnClickListener, FrontPageFeaturedStoriesView.OnArticleClickListener {

    public static final String TAG = FrontPageFeaturedStoriesItem.class.getSimpleName();

    private Subcategory mSubcategory;
    private FrontPageFeaturedStoriesView mView;
    /**
     * Starts empty and is never null; it is only replaced by immutable copies, so the view never
     * sees a list that can change.
     */
    private ImmutableList<Article> mArticleList = ImmutableList.of();

    /**
     * Clears the old articles so a new subcategory does not show the previous one's stories; mView
     * must already exist, so getView has to be called first.
     */
    public void setSubcategory(Subcategory subcategory) {
        this.mSubcategory = subcategory;
        mArticleList = ImmutableList.of();
        mView.setSubcategory(mSubcategory);
        mView.setArticles(mArticleList);
    }

    public View getView(Context ctx) {

        if (mView == null) {
            // Inflated once without a parent; the cast requires the layout's root to be a
            // FrontPageFeaturedStoriesView.
            mView = (FrontPageFeaturedStoriesView) LayoutInflater.from(ctx).inflate(R.layout.article_item_cell, null, false);
            mView.setSubcategory(mSubcategory);
            mView.setArticles(mArticleList);
            mView.setOnClickListener(this);
            mView.setArticleClickListener(this);
        }
        return mView;
    }

    @Override
    public FeedPathProvider getContentRequest() {
        // Throws IllegalStateException before setSubcategory; the subcategory itself is the feed
        // path provider.
        Preconditions.checkState(mSubcategory != null, "Unable to return request, subcategory has not been set yet");
        return mSubcategory;
    }

    @Override
    public void onTick() {
        mView.refreshImage();
    }

    private void launchUri(Context context, ResolvableMlnUri uri) {
        // Always launches the subcategory intent, and adds the article intent after it only when
        // the uri names an article.
        final Intent categoryIntent = MlnUriIntents.forSubcategory(context, uri);
        if (uri.hasArticle()) {
            final Intent articleIntent = MlnUriIntents.forArticle(context, uri);
            MlnUriIntents.launchIntents(context, categoryIntent, articleIntent);
        } else {
            MlnUriIntents.launchIntents(context, categoryIntent);
        }
    }

    @Override
    public void onArticleClick(View view, Article article) {
        final Category category = mSubcategory.getParent();
        // The navigation uri is built from the parent category id, the subcategory id and the
        // article guid.
        ResolvableMlnUri uri = new MlnNavUri(category.getId(), mSubcategory.getId(), article.getGuid());

        launchUri(view.getContext(), uri);
    }

    @Override
    public void onClick(View v) {
        final Category category = mSubcategory.getParent();

        final Context context = v.getContext();
        // Unlike an article tap, a cell tap records a category-open event for the parent category
        // before navigating.
        final MLNSession session = MLNSession.getExistingInstance(context);
        final Event event = session.getEventFactory()
                .createCategoryOpenEvent(category);
        session.recordEvent(event);

        ResolvableMlnUri uri = new MlnNavUri(category.getId(), mSubcategory.getId());
        launchUri(v.getContext(), uri);
    }


    @Override
    public void onNext(List<Article> articles) {
        // Only stores the list and leaves the view unchanged until onCompleted, so after several
        // onNext calls only the last list is shown.
        mArticleList = ImmutableList.copyOf(articles);
    }

    @Override
    public void onCompleted() {
        if (mView != null) {
            mView.setArticles(mArticleList);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Errors are only logged; the view keeps the articles it already shows.
        Timber.e(e, "Failed to get content for " + mSubcategory);
    }
}
