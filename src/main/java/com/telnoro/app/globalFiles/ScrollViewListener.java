package com.telnoro.app.globalFiles;

/**
 * Notified with a scroll view's new and previous x and y scroll offsets.
 */
public interface ScrollViewListener {
    void onScrollChanged(ObservableScrollView scrollView,
                         int x, int y, int oldx, int oldy);
}
