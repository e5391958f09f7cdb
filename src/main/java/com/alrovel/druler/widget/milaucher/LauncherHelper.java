/*
 * Static fields shared by ScrollLayout and PagedGridView. init must run before a launcher is
 * shown, because the values outlast any single screen.
 */
package com.alrovel.druler.widget.milaucher;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Shared state of the paged launcher grid: ScrollLayout writes the page, PagedGridView the drag.
 */
public class LauncherHelper {
    /** Zero-based page that ScrollLayout shows or is scrolling to. */
    public static int currentPage;
    /**
     * Page flipping at the edge never goes past pageCount - 1.
     */
    public static int pageCount;
    /** Set by PagedGridView when a drag asks for a page flip; the page listener clears it. */
    public static boolean isPageChanging;
    /** Grid position of the tile being dragged. */
    public static int dragPosition = -1;
    /**
     * Stays 0 until init runs; PagedGridView then falls back to the root view's width.
     */
    static int screenWidth;
    static float density = 1f;

    /** Takes the screen size for the drag edges and starts a new launcher at page 0. */
    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        density = metrics.density;
        currentPage = 0;
        isPageChanging = false;
        dragPosition = -1;
    }
}
