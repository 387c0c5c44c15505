/*
 * Builds a scrolling vertical column of featured-story cells from the latest category list.
 * contentUpdated may arrive before or after the view exists. The list is kept, and the cells are
 * built when onCreateView runs, or at once if the column is already there. Each rebuild first
 * clears the shared ContentAwareController, which ends the old cells' article requests. It then
 * registers each new cell so the cell receives its subcategory's articles and the ticks that run
 * between resume and pause.
 */
package com.obdaro.android.mln.frontpage;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.content.Category;
import com.google.common.collect.ImmutableList;

import java.util.List;

/** The front page's column of featured stories: one cell per category, for its first subcategory. */
public class CategorySelectorFragment extends Fragment {
    private static final String ARG_FILL_OPTION = "CategorySelectorFragment.ARG_FILL_OPTION";
    /**
     * Owns the article requests and ticks for every cell in the column.
     */
    private final ContentAwareController controller = new ContentAwareController(MobileLocalNews.getContentRetriever());
    /**
     * Starts empty, so a view created before any content shows an empty column.
     */
    private List<Category> categories = ImmutableList.of();
    private LinearLayout column;

    public static CategorySelectorFragment create(AdNetworkFillOption fillOption) {
        CategorySelectorFragment fragment = new CategorySelectorFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_FILL_OPTION, fillOption);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        column = new LinearLayout(inflater.getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(column);
        showCategories();
        return scroll;
    }

    /** May come before the view exists; the cells are built once it does. */
    public void contentUpdated(List<Category> categories) {
        // Copied, so later changes to the caller's list do not alter what is shown.
        this.categories = ImmutableList.copyOf(categories);
        if (column != null) {
            showCategories();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        controller.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        controller.clear();
        // Null marks the view as gone, so contentUpdated only stores the list until the next
        // onCreateView.
        column = null;
    }

    private void showCategories() {
        // Cancels the previous cells' requests before their views are removed, so no removed cell
        // keeps receiving articles.
        controller.clear();
        column.removeAllViews();
        for (Category category : categories) {
            // Categories without subcategories get no cell, and only the first subcategory of each
            // is featured.
            if (!category.getSubcategories().isEmpty()) {
                FrontPageFeaturedStoriesItem item = new FrontPageFeaturedStoriesItem();
                column.addView(item.getView(getActivity()));
                item.setSubcategory(category.getSubcategories().get(0));
                // addItem reads the item's content request and subscribes straight away; by then
                // the subcategory has already been set.
                controller.addItem(item);
            }
        }
    }
}
