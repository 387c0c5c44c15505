/*
 * Resolves a navigation URI to a category and subcategory from a category list and tells an
 * attached view the outcome. attachView, setCategories and setNavigation each store their input
 * and re-run the resolution. That resolution reaches the view only once both a view and a URI are
 * present. updateTargetUri stores a URI without reconfiguring. The view is held weakly, and an
 * empty category list is refilled from the app's content retriever before each attempt.
 */
package com.obdaro.android.mln.app.presenter;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.content.navigation.ResolvableMlnUri;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.utils.RxDataUtils;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.lang.ref.WeakReference;
import java.util.List;

import timber.log.Timber;

public class ViewCategoryNavPresenter {

    public interface CategoryView {

        void configureForCategory(Category category, Subcategory subcategory);
        void onCategoryNotFound(ResolvableMlnUri uri);
        void onSubcategoryNotFound(ResolvableMlnUri uri);

    }

    /**
     * Starts empty so get() returns null until attachView; detachView clears the existing
     * reference rather than replacing it.
     */
    private WeakReference<CategoryView> viewRef = new WeakReference<CategoryView>(null);

    private ImmutableList<Category> categories  = ImmutableList.of();

    /**
     * A null URI passed to either setter becomes absent, which stops configureView from reaching
     * the view.
     */
    private Optional<ResolvableMlnUri> targetUri = Optional.absent();

    public void attachView(CategoryView catView) {
        viewRef = new WeakReference<CategoryView>(catView);
        configureView();
    }

    public void detachView() {
        viewRef.clear();
    }

    public void setCategories(final List<Category> categories) {
        this.categories = ImmutableList.copyOf(categories);
        configureView();
    }

    public void setNavigation(ResolvableMlnUri uri) {
        this.targetUri = Optional.fromNullable(uri);
        configureView();
    }

    /**
     * Unlike setNavigation this skips configureView, so the new URI takes effect only at the next
     * attach, category update or navigation.
     */
    public void updateTargetUri(ResolvableMlnUri uri) {
        this.targetUri = Optional.fromNullable(uri);
    }

    private void configureView() {
        final CategoryView view = viewRef.get();

        // Runs even with no view attached, so a setter call alone can fill the list.
        if(categories.isEmpty()) {
            categories = ImmutableList.copyOf(MobileLocalNews.getContentRetriever().getCategories());
        }

        if (view == null) {
            Timber.d("configureView called when no view was attached");

        } else if (!targetUri.isPresent()) {
            Timber.d("configureView called with viewAttached but no navigable uri");

        } else {
            // so now we have a view attached, and a nav uri is set
            ResolvableMlnUri uri = targetUri.get();
            Timber.d("configuring view with uri %s", uri);
            setViewConfiguration(view, uri);

        }

    }

    /**
     * The subcategory is searched only within a found category, and exactly one of the three view
     * callbacks is called.
     */
    private void setViewConfiguration(final CategoryView view, final ResolvableMlnUri uri) {
        Optional<Category> findCategory = resolveCategory(uri);
        Optional<Subcategory> findSubcategory = Optional.absent();
        if(findCategory.isPresent()) {
            findSubcategory = resolveSubcategory(findCategory.get(), uri);
        }

        if(!findCategory.isPresent()) {
            // cant configure the view without a category.
            view.onCategoryNotFound(uri);

        } else if (!findSubcategory.isPresent()) {
            // no matching subcategory, cant configure view.
            view.onSubcategoryNotFound(uri);

        } else {
            view.configureForCategory(findCategory.get(), findSubcategory.get());

        }
    }
    private Optional<Category> resolveCategory(ResolvableMlnUri uri) {
        return Iterables.tryFind(categories, RxDataUtils.filterAsPredicate(uri.getCategoryFilter()));
    }

    private Optional<Subcategory> resolveSubcategory(Category category, ResolvableMlnUri uri) {
        final ImmutableList<Subcategory> subcategories = ImmutableList.copyOf(category.getSubcategories());
        final Optional<Subcategory> subcategory;
        if(uri.hasSubcategory()) {
            subcategory = Iterables.tryFind(subcategories, RxDataUtils.filterAsPredicate(uri.getSubcategoryFilter()));
        } else {
            // Without a subcategory in the URI the first one is used; a category with no
            // subcategories gives absent, which leads to onSubcategoryNotFound.
            subcategory = Optional.fromNullable(Iterables.getFirst(subcategories, null));
        }
        return subcategory;
    }

}
