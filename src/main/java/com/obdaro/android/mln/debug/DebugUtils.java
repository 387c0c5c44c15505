/*
 * Formats this process's Java heap figures as one line of text for debug output.
 */
package com.obdaro.android.mln.debug;

public final class DebugUtils {
    private DebugUtils() {
    }

    /** Used, total and max heap of this process. */
    public static String getHeapDebugInfo() {
        Runtime runtime = Runtime.getRuntime();
        // Used heap is total minus free. Each figure uses integer division by 1024, so it is
        // rounded down to whole kilobytes.
        return String.format("used %d KB, total %d KB, max %d KB",
                (runtime.totalMemory() - runtime.freeMemory()) / 1024, runtime.totalMemory() / 1024, runtime.maxMemory() / 1024);
    }
}
