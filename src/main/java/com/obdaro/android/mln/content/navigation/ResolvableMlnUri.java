package com.obdaro.android.mln.content.navigation;

import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;

import java.io.Serializable;

import rx.functions.Func1;

/** A place in the app's content: a category, optionally a subcategory and an article in it. */
public interface ResolvableMlnUri extends Serializable {

    boolean hasSubcategory();

    boolean hasArticle();

    Func1<Category, Boolean> getCategoryFilter();

    Func1<Subcategory, Boolean> getSubcategoryFilter();

    String getArticleGuid();
}
