/*
 * Adapts an RxJava Func1 filter to a Guava Predicate, so one filter can serve both libraries.
 */
package com.obdaro.mlndata.utils;

import com.google.common.base.Predicate;

import rx.functions.Func1;

public final class RxDataUtils {
    private RxDataUtils() {
    }

    public static <T> Predicate<T> filterAsPredicate(final Func1<T, Boolean> filter) {
        return new Predicate<T>() {
            @Override
            public boolean apply(T input) {
                // Auto-unboxing: a filter that returns null makes apply throw a
                // NullPointerException.
                return filter.call(input);
            }
        };
    }
}
