/*
 * Keeps a list of items, each an Rx observer of article lists. addItem subscribes the item to the
 * retriever's articles for its feed path, delivered on the main thread. clear cancels all those
 * requests and forgets the items. resume starts a main-thread interval that calls onTick on every
 * item every five seconds, and pause stops it, so the two are called in pairs.
 */
package com.obdaro.android.mln.frontpage;

import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.content.FeedPathProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

/** Feeds each item its articles on the main thread and ticks the items while resumed. */
public class ContentAwareController {

    public interface Item extends Observer<List<Article>> {
        FeedPathProvider getContentRequest();

        void onTick();
    }

    private static final long TICK_SECONDS = 5;
    private final ContentRetriever retriever;
    /**
     * Copy-on-write, so the tick loop can iterate while items are added or cleared.
     */
    private final List<Item> items = new CopyOnWriteArrayList<>();
    private final CompositeSubscription requests = new CompositeSubscription();
    private Subscription ticker;

    public ContentAwareController(ContentRetriever retriever) {
        this.retriever = retriever;
    }

    public void addItem(Item item) {
        items.add(item);
        requests.add(retriever.getArticles(item.getContentRequest())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item));
    }

    public void clear() {
        // clear unsubscribes every request but leaves the composite usable for later addItem
        // calls, which unsubscribe would not.
        requests.clear();
        items.clear();
    }

    public void resume() {
        // The first tick comes five seconds after resume, not at once.
        ticker = Observable.interval(TICK_SECONDS, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long tick) {
                        for (Item item : items) {
                            item.onTick();
                        }
                    }
                });
    }

    public void pause() {
        ticker.unsubscribe();
    }
}
