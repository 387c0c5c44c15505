/*
 * One subcategory: its id, its name, and the feed path that lets it serve as a FeedPathProvider
 * for ContentRetriever.getArticles. Its parent link is filled in after parsing.
 */
package com.obdaro.mlndata.content;

public class Subcategory implements FeedPathProvider {
    private String id;
    private String name;
    private String feedPath;
    // Set by ContentRetriever after parsing; not part of the feed.
    transient Category parent;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Category getParent() {
        return parent;
    }

    @Override
    public String getFeedPath() {
        return feedPath;
    }

    @Override
    public String toString() {
        // Renders as "name (id)".
        return name + " (" + id + ")";
    }
}
