/*
 * Identifies a content location by raw ids, where a null subcategory id or article guid means that
 * level is absent. The two filters it hands out let callers pick the matching category and
 * subcategory out of loaded content lists.
 */
package com.obdaro.android.mln.content.navigation;

import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;

import rx.functions.Func1;

/** A uri that names its category, subcategory and article by id. */
public class MlnNavUri implements ResolvableMlnUri {
    private final String categoryId;
    private final String subcategoryId;
    /**
     * Null when the uri stops at a category or subcategory, which makes hasArticle return false.
     */
    private final String articleGuid;

    public MlnNavUri(String categoryId, String subcategoryId) {
        // Delegates with a null guid, so this uri never points at an article.
        this(categoryId, subcategoryId, null);
    }

    public MlnNavUri(String categoryId, String subcategoryId, String articleGuid) {
        this.categoryId = categoryId;
        this.subcategoryId = subcategoryId;
        this.articleGuid = articleGuid;
    }

    @Override
    public boolean hasSubcategory() {
        return subcategoryId != null;
    }

    @Override
    public boolean hasArticle() {
        return articleGuid != null;
    }

    @Override
    public Func1<Category, Boolean> getCategoryFilter() {
        return new Func1<Category, Boolean>() {
            @Override
            public Boolean call(Category category) {
                return category.getId().equals(categoryId);
            }
        };
    }

    @Override
    public Func1<Subcategory, Boolean> getSubcategoryFilter() {
        return new Func1<Subcategory, Boolean>() {
            @Override
            public Boolean call(Subcategory subcategory) {
                return subcategory.getId().equals(subcategoryId);
            }
        };
    }

    @Override
    public String getArticleGuid() {
        return articleGuid;
    }

    @Override
    public String toString() {
        return "mln://" + categoryId + "/" + subcategoryId + "/" + articleGuid;
    }
}
