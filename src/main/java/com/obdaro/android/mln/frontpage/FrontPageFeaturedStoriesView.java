/*
 * A cell inflated from layout, where onFinishInflate binds the header, the headline column and the
 * image view that the setters then fill. setArticles replaces the headline rows, each of which
 * forwards its taps with its article to the click listener, and restarts the image at the first
 * article. Each refreshImage call cancels any pending image download and loads the next article's
 * image in turn, wrapping round the list. Repeated calls therefore cycle through the images.
 */
package com.obdaro.android.mln.frontpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Subcategory;
import com.google.common.collect.ImmutableList;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

/** A featured-stories cell: subcategory header, headline rows and one article's image at a time. */
public class FrontPageFeaturedStoriesView extends LinearLayout {

    public interface OnArticleClickListener {
        void onArticleClick(View view, Article article);
    }

    private TextView header;
    private LinearLayout headlines;
    private ImageView image;
    /**
     * Empty until setArticles runs, so refreshImage hides the image instead of indexing an empty
     * list.
     */
    private List<Article> articles = ImmutableList.of();
    /**
     * Counts images requested; taken modulo the list size to pick the next article.
     */
    private int imageIndex = 0;
    private OnArticleClickListener articleClickListener;
    private Subscription imageLoad;

    public FrontPageFeaturedStoriesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        header = (TextView) findViewById(R.id.header);
        headlines = (LinearLayout) findViewById(R.id.headlines);
        image = (ImageView) findViewById(R.id.featured_image);
    }

    public void setSubcategory(Subcategory subcategory) {
        // A null subcategory clears the header text.
        header.setText(subcategory == null ? null : subcategory.getName());
    }

    public void setArticleClickListener(OnArticleClickListener listener) {
        articleClickListener = listener;
    }

    public void setArticles(List<Article> articles) {
        this.articles = articles;
        headlines.removeAllViews();
        for (final Article article : articles) {
            TextView row = new TextView(getContext());
            row.setText(article.getTitle());
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each row captures its own article, so a tap reports the article in that row.
                    articleClickListener.onArticleClick(v, article);
                }
            });
            headlines.addView(row);
        }
        // Reset so the first article's image shows right after new content arrives.
        imageIndex = 0;
        refreshImage();
    }

    /** Shows the next article's image. */
    public void refreshImage() {
        if (imageLoad != null) {
            // Cancelling the previous load keeps a slow earlier image from replacing the new one.
            imageLoad.unsubscribe();
        }
        image.setVisibility(articles.isEmpty() ? GONE : VISIBLE);
        if (articles.isEmpty()) {
            return;
        }
        // With three articles, successive calls use indexes 0, 1, 2, then 3 % 3 = 0 again.
        Article article = articles.get(imageIndex++ % articles.size());
        imageLoad = MobileLocalNews.getCoreImageUtils().getImage(article.getImageUrl())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        image.setImageBitmap(bitmap);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed load leaves the previous bitmap in place.
                        Timber.d(throwable, "No image for %s", header.getText());
                    }
                });
    }
}
