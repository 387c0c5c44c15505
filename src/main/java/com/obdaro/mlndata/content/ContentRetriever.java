/*
 * Fetches content JSON from paths resolved against one server URL and parses it through
 * OkNetwork.getJson. loadCategories parses the category tree, sets each subcategory's parent link,
 * then caches an immutable copy that getCategories returns; until a load emits, getCategories
 * gives an empty list. getArticles asks any FeedPathProvider for its feed path, and getAlert turns
 * a null alert into an absent Optional. Each method returns an Observable built on
 * Observable.fromCallable, so nothing is fetched until it is subscribed.
 */
package com.obdaro.mlndata.content;

import com.obdaro.mlndata.network.OkNetwork;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import okhttp3.HttpUrl;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/** Categories and article feeds from the content server; each fetch runs on the IO scheduler. */
public class ContentRetriever {
    /**
     * Gson needs the full generic type, and a TypeToken subclass captures List<Category> at
     * runtime where a plain class literal cannot.
     */
    private static final Type CATEGORIES = new TypeToken<List<Category>>() {}.getType();
    private static final Type ARTICLES = new TypeToken<List<Article>>() {}.getType();

    private final OkNetwork network;
    private final HttpUrl server;
    /**
     * Volatile because the doOnNext callback writes it on the IO thread while callers read it from
     * others; it starts as an empty list, never null.
     */
    private volatile List<Category> categories = ImmutableList.of();

    public ContentRetriever(OkNetwork network, String serverUrl) {
        this.network = network;
        this.server = HttpUrl.get(serverUrl);
    }

    /** Fetches the categories and keeps them for getCategories. */
    public Observable<List<Category>> loadCategories() {
        return this.<List<Category>>fetch("categories.json", CATEGORIES)
                .doOnNext(new Action1<List<Category>>() {
                    @Override
                    public void call(List<Category> loaded) {
                        for (Category category : loaded) {
                            for (Subcategory subcategory : category.getSubcategories()) {
                                // Parent links are filled in before the list is published, so
                                // callers of getCategories never see a subcategory without its
                                // parent.
                                subcategory.parent = category;
                            }
                        }
                        // Copied only after the links are set; the copy is shallow, so its
                        // categories are the same objects the stream emits.
                        categories = ImmutableList.copyOf(loaded);
                    }
                });
    }

    /** The last loaded categories; empty before the first load. */
    public List<Category> getCategories() {
        return categories;
    }

    public Observable<List<Article>> getArticles(FeedPathProvider provider) {
        // The provider's path is resolved against the server URL, so a Subcategory's feedPath can
        // be relative.
        return fetch(provider.getFeedPath(), ARTICLES);
    }

    /** The current alert; the server's file holds null when there is none. */
    public Observable<Optional<Alert>> getAlert() {
        return this.<Alert>fetch("alert.json", Alert.class)
                .map(new Func1<Alert, Optional<Alert>>() {
                    @Override
                    public Optional<Alert> call(Alert alert) {
                        // A JSON null makes Gson return null, which this RxJava version passes on
                        // as an item; wrapping it gives subscribers Optional.absent instead.
                        return Optional.fromNullable(alert);
                    }
                });
    }

    private <T> Observable<T> fetch(String path, Type type) {
        // The server base is fixed per instance, and each path is resolved against it on every
        // call.
        return network.getJson(server.resolve(path).toString(), type);
    }
}
