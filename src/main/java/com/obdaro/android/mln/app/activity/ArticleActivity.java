/*
 * Reuses the category screen's loading of the subcategory's articles. Instead of listing
 * headlines, it looks up one article by the guid in the intent's uri and shows that article's
 * title and body, so the headline list stays empty.
 */
package com.obdaro.android.mln.app.activity;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.android.mln.content.navigation.ResolvableMlnUri;
import com.obdaro.mlndata.content.Article;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.List;

/** The title and body of the article its uri names, found in its subcategory's feed. */
public class ArticleActivity extends ViewCategoryActivity {

    @Override
    protected void showArticles(List<Article> articles) {
        final String guid = ((ResolvableMlnUri) getIntent().getSerializableExtra(MlnUriIntents.EXTRA_URI)).getArticleGuid();
        // tryFind returns the first article whose guid matches, or absent when none does.
        Optional<Article> article = Iterables.tryFind(articles, new Predicate<Article>() {
            @Override
            public boolean apply(Article input) {
                return input.getGuid().equals(guid);
            }
        });
        if (article.isPresent()) {
            message.setText(article.get().getTitle());
            body.setText(article.get().getBody());
        } else {
            // When no article matches, the body text is left unset.
            message.setText(R.string.article_not_found);
        }
    }
}
