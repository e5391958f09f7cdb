/*
 * Callbacks through which a page load reports its progress and failures to the host's views.
 */
package com.netease.newsfeedshybrid.feeds.progress;

public interface WebProgressListener {
    void updateProgress(int progress);
    void hideProgress();
    void showBlankPage();
    void showProgress();
    void onLoadError();
}
