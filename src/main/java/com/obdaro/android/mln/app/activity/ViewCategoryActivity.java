/*
 * Hands the intent's uri to the presenter and attaches itself as the presenter's CategoryView;
 * results arrive through the CategoryView methods. configureForCategory then loads that
 * subcategory's articles and lists their titles. Tapping a title builds a uri for that article and
 * starts its screen. The category and subcategory kept by configureForCategory feed both the tap
 * handler and the id and name getters that the ad base class reads.
 */
package com.obdaro.android.mln.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.presenter.ViewCategoryNavPresenter;
import com.obdaro.android.mln.application.AdExpirableActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.content.navigation.MlnNavUri;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.android.mln.content.navigation.ResolvableMlnUri;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

/** A subcategory's headlines, for the uri in the intent; a headline opens its article. */
public class ViewCategoryActivity extends AdExpirableActivity implements ViewCategoryNavPresenter.CategoryView {
    /**
     * One presenter per screen: it is attached in onCreate and detached in onDestroy.
     */
    private final ViewCategoryNavPresenter presenter = new ViewCategoryNavPresenter();
    /**
     * Protected so ArticleActivity can fill the same views. All three stay null when the base
     * class began a restart, because onCreate then skips the layout.
     */
    protected TextView message;
    protected TextView body;
    protected ListView headlines;
    /**
     * Null until configureForCategory runs, so the getters below return null until then.
     */
    private Category category;
    private Subcategory subcategory;
    /**
     * Stays null when no load was started, hence the null check in onDestroy.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class has begun a restart, the screen is finishing, so no layout, uri or
        // presenter is set up.
        if (!isExpiring()) {
            setContentView(R.layout.activity_content);
            message = (TextView) findViewById(R.id.message);
            body = (TextView) findViewById(R.id.body);
            headlines = (ListView) findViewById(R.id.headlines);
            presenter.setNavigation((ResolvableMlnUri) getIntent().getSerializableExtra(MlnUriIntents.EXTRA_URI));
            presenter.attachView(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.detachView();
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void configureForCategory(Category category, Subcategory subcategory) {
        this.category = category;
        this.subcategory = subcategory;
        setTitle(category.getName());
        message.setText(subcategory.getName());
        // Results are delivered on the main thread because both handlers touch views.
        subscription = MobileLocalNews.getContentRetriever().getArticles(subcategory)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Article>>() {
                    @Override
                    public void call(List<Article> articles) {
                        showArticles(articles);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the headline list stays as it was, and the message switches
                        // to the load-failed text.
                        Timber.e(throwable, "Failed to load %s", ViewCategoryActivity.this.subcategory);
                        message.setText(R.string.load_failed);
                    }
                });
    }

    /**
     * ArticleActivity overrides this to show one article instead of the list.
     */
    protected void showArticles(final List<Article> articles) {
        // Lists.transform returns a lazy view, so each title is read from the article only when
        // the adapter asks for it.
        headlines.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                Lists.transform(articles, new Function<Article, String>() {
                    @Override
                    public String apply(Article article) {
                        return article.getTitle();
                    }
                })));
        headlines.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The new uri carries the current category and subcategory ids plus the tapped
                // article's guid. ArticleActivity matches that guid against the same feed.
                ResolvableMlnUri uri = new MlnNavUri(category.getId(), subcategory.getId(), articles.get(position).getGuid());
                startActivity(MlnUriIntents.forArticle(ViewCategoryActivity.this, uri));
            }
        });
    }

    @Override
    public void onCategoryNotFound(ResolvableMlnUri uri) {
        message.setText(R.string.category_not_found);
    }

    @Override
    public void onSubcategoryNotFound(ResolvableMlnUri uri) {
        message.setText(R.string.subcategory_not_found);
    }

    /**
     * These four getters fill the base class's abstract hooks; the base class's ad logging calls
     * getCategoryName.
     */
    @Override
    public String getCategoryId() {
        return category == null ? null : category.getId();
    }

    @Override
    public String getCategoryName() {
        return category == null ? null : category.getName();
    }

    @Override
    public String getSubcategoryId() {
        return subcategory == null ? null : subcategory.getId();
    }

    @Override
    public String getSubcategoryName() {
        return subcategory == null ? null : subcategory.getName();
    }
}
